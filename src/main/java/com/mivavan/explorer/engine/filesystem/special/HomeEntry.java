/*
 * A link entry named "Home" that points at the startup directory path saved in preferences.
 * getSrcLink turns that path into a real entry through the protocol factory, and getChilds lists
 * that target. If creating the target throws IOException, the explorer root is used instead.
 */
package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.engine.ExplorerPreference;

import java.io.IOException;
import java.util.ArrayList;

public class HomeEntry extends SpecialDirectoryEntry {

    private String mPath;


    public HomeEntry(Context context) {
        super(context);
        // Read only once, so a later preference change is not seen by this instance.
        mPath = ExplorerPreference.getStartUpDirPath(context);
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds(Context context) throws IOException {
        // Resolves the target again on every listing and returns the target's children.
        ExplorerEntry entry = getSrcLink(context);
        return entry.getChilds(context);
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public String getPermission() {
        // Home shows an empty permission string.
        return "";
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.home);
    }

    @Override
    public int getIconResId() {
        return R.drawable.ico_home;
    }

    @Override
    public boolean isLink() {
        return true;
    }

    @Override
    public ExplorerEntry getSrcLink(Context context) {
        ExplorerEntry entry = null;
        try {
            // The protocol is taken from the path's scheme. Failures from either step fall through
            // to the explorer root.
            ProtocolType protocolType = ProtocolType.createProtocol(mPath);
            entry = MasterFactory.getInstance().createEntry(context, protocolType, mPath, null, null);
        } catch (IOException e) {
            entry = ExplorerRootEntry.getInstance(getContext());
        }

        return entry;
    }

    @Override
    public FILETYPE getType() {
        // Reported as LINK, overriding the DIRECTORY type from SpecialDirectoryEntry.
        return FILETYPE.LINK;
    }
}
