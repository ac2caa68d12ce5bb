/*
 * The cloud root folder, whose children are rebuilt on every call. The create-profile action
 * always comes first. After it come a profile entry for Dropbox and then one for Box, each only
 * when the database holds one, so the list has one to three items.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.database.RDbHelper;
import com.mivavan.filemanager.android.engine.filesystem.action.CreateCloudProfileEntry;
import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.util.ArrayList;

public class CloudRootEntry extends SpecialDirectoryEntry {
    public static final String PATH = "mivavan://clouds";

    public CloudRootEntry(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.cloud);
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();

        // The create action is added on every call, so a profile can be added even when none is
        // stored yet. The action itself refuses a protocol that already has one.
        childs.add(new CreateCloudProfileEntry(getContext()));

        // add Dropbox cloud profile
        Profile profile = RDbHelper.getInstance(getContext()).getCloudProfile(ProtocolType.DROPBOX);
        // A null result means no profile is stored for that protocol, so no entry is added; the
        // same rule applies to Box below.
        if (profile != null)
            childs.add(new CloudProfileEntry(getContext(), profile));

        // add box.net cloud profile
        profile = RDbHelper.getInstance(getContext()).getCloudProfile(ProtocolType.BOX);
        if (profile != null)
            childs.add(new CloudProfileEntry(getContext(), profile));

        return childs;
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_cloud;
    }
}
