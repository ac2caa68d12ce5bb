/*
 * Presents a stored cloud profile as a folder under the cloud root. Its name, path and icon are
 * each chosen by switching on the profile's protocol. The context menu reuses the network-profile
 * menu with its edit item removed.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.menu.ActionInfo;
import com.mivavan.filemanager.R;
import com.mivavan.remote.profile.Profile;

public class CloudProfileEntry extends NetworkProfileEntry {
    protected CloudProfileEntry(Context context, Profile profile) {
        super(context, profile);
    }

    @Override
    public String getName() {
        // DROPBOX and BOX get fixed display names; any other protocol shows Unknown.
        switch (mProfile.getProtocol()){
            case DROPBOX:
                return "Dropbox";
            case BOX:
                return "Box.net";
            default:
                return "Unknown";
        }
    }

    @Override
    public String getPath() {
        switch (mProfile.getProtocol()){
            case DROPBOX:
                return "dropbox:///";
            case BOX:
                return "box://0";
            default:
                return null;
        }
    }

    @Override
    public String getParentPath() {
        return CloudRootEntry.PATH;
    }

    @Override
    public ExplorerEntry getParent() {
        return new CloudRootEntry(getContext());
    }

    @Override
    public int getIconResId() {
        // Only DROPBOX has its own icon; BOX and every other protocol use the generic cloud icon.
        switch (mProfile.getProtocol()){
            case DROPBOX:
                return R.drawable.mimetype_dir_dropbox;
            default:
                return R.drawable.mimetype_dir_cloud;
        }
    }

    @Override
    public ActionSet getActions(Context context) {
        ActionSet actions = ActionInfo.inflateResource(context, R.menu.context_menu_network_profile);
        // The menu is inflated fresh rather than taken from the superclass. The loop walks from
        // the end so that a removal does not shift the indices still to be visited. For example,
        // with the edit item at index 2 of 4, indices 3, 2, 1 and 0 are checked, and removing 2
        // leaves 1 and 0 where they were.
        for (int i = actions.size()-1; i >=0 ; i--){
            ActionInfo info = (ActionInfo) actions.get(i);
            if (info.actionResId == R.id.action_edit_profile)
                actions.remove(i);
        }

        return actions;
    }
}
