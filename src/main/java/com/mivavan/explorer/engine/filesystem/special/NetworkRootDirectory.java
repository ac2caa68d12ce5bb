package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.engine.filesystem.action.CreateNetworkProfileEntry;
import com.mivavan.explorer.engine.filesystem.action.ScanNetworkEntry;

import java.util.ArrayList;

public class NetworkRootDirectory extends SpecialDirectoryEntry {

    public NetworkRootDirectory(Context context) {
        super(context);
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds(Context context) {
        ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();
        // The two action entries always come before any saved profile.
        childs.add(new CreateNetworkProfileEntry(getContext()));
        childs.add(new ScanNetworkEntry(getContext()));

        ArrayList<Profile> profiles = DbHelper.getInstance(context).getNetworkProfiles();

        for (Profile c : profiles) {
            // Built directly as the base NetworkProfileEntry, without the cloud check done in
            // NetworkProfileEntry.create.
            ExplorerEntry entry = new NetworkProfileEntry(getContext(), c);
            childs.add(entry);
        }
        return childs;
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return ExplorerRootEntry.getInstance(context);
    }

    @Override
    public String getPath() {
        // Must match NetworkProfileEntry.getParentPath so profile entries find this directory.
        return "mivavan://networks";
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.network);
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_network;
    }

    @Override
    public ArrayList getActions(Context context) {
        ArrayList<ACTION> actions = super.getActions(context);
        // Put first, giving CREATE_NEW_PROFILE, ADD_BOOKMARK, SET_STARTUP, CREATE_SHORTCUT.
        actions.add(0, ACTION.CREATE_NEW_PROFILE);
        return actions;
    }
}
