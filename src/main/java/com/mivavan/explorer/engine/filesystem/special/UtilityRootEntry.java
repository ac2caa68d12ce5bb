/*
 * Builds a fixed, virtual utility menu: a directory at a constant path whose children are nine
 * action entries from UtilityEntry. Those entries cover settings, layout, theme, extensions,
 * device info, music player, store, share and rate. Sorting is switched off, so the order in which
 * getChilds adds them is the order shown.
 */
package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.filesystem.action.UtilityEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;

import java.io.IOException;
import java.util.ArrayList;

public class UtilityRootEntry extends SpecialDirectoryEntry {

    public static final String PATH = "mivavan://utility";

    public UtilityRootEntry(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.utility);
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public boolean shouldPerformSort() {
        // Returning false keeps the children in insertion order; without it the menu would be
        // reordered by whatever sort the list applies to directory entries.
        return false;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        // Entries are added in display order because sorting is disabled above; reordering these
        // lines reorders the menu.
        ArrayList<ExplorerEntry> retVal = new ArrayList<ExplorerEntry>();
        retVal.add(new UtilityEntry.PreferenceEntry(getContext()));
        retVal.add(new UtilityEntry.LayoutConfigEntry(getContext()));
        retVal.add(new UtilityEntry.ThemeConfigEntry(getContext()));
        retVal.add(new UtilityEntry.ExtensionEntry(getContext()));
        retVal.add(new UtilityEntry.DeviceInfoActivity(getContext()));
        retVal.add(new UtilityEntry.MusicPlayerEntry(getContext()));
        retVal.add(new UtilityEntry.StoreEntry(getContext()));
        retVal.add(new UtilityEntry.ShareEntry(getContext()));
        retVal.add(new UtilityEntry.RateEntry(getContext()));

        return retVal;
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_utility;
    }
}
