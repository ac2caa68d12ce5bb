package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.engine.filesystem.action.CreateCloudProfileEntry;

import java.util.ArrayList;

public class CloudRootEntry extends SpecialDirectoryEntry {

    public CloudRootEntry(Context context) {
        super(context);
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds(Context context) {
        ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();
        // The create-profile entry is always the first child, even when no profiles exist.
        childs.add(new CreateCloudProfileEntry(getContext()));

        ArrayList<Profile> profiles = DbHelper.getInstance(context).getCloudProfiles();

        for (Profile profile : profiles) {
            // Built directly as a CloudProfileEntry rather than through
            // NetworkProfileEntry.create, so the type does not depend on isCloud.
            ExplorerEntry entry = new CloudProfileEntry(getContext(), profile);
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
        return "mivavan://clouds";
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.cloud);
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_cloud;
    }

    @Override
    public ArrayList getActions(Context context) {
        ArrayList<ACTION> actions = super.getActions(context);
        // Inserted at index 0, giving CREATE_NEW_CLOUD, ADD_BOOKMARK, SET_STARTUP,
        // CREATE_SHORTCUT.
        actions.add(0, ACTION.CREATE_NEW_CLOUD);
        return actions;
    }
}
