/*
 * An action entry under the network root that opens the profile editor so the user can add a
 * network profile. Its parent is the network root directory, which matches the literal parent path
 * it returns.
 */
package com.mivavan.filemanager.android.engine.filesystem.action;

import android.app.Activity;
import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.action.ActionEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.filesystem.special.NetworkRootDirectory;
import com.mivavan.filemanager.android.ui.activity.EditProfileActivity;
import com.mivavan.filemanager.android.ui.activity.ExplorerFragmentActivity;

public class CreateNetworkProfileEntry extends ActionEntry {
    public static final String PATH = "mivavan://special/CreateNetworkProfileEntry";

    public CreateNetworkProfileEntry(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.create_new);
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public void excute(Context context) {
        // The editor is started only from an ExplorerFragmentActivity, because startActivity needs
        // an Activity and the cast would fail on a plain context. Any other context makes the call
        // do nothing. The integer argument is passed to the editor launcher unchanged.
        if (context instanceof ExplorerFragmentActivity){
            EditProfileActivity.startActivity((Activity) context, 208);
        }
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_action_create_new;
    }

    @Override
    public String getParentPath() {
        return "mivavan://networks";
    }

    @Override
    public ExplorerEntry getParent() {
        return new NetworkRootDirectory(getContext());
    }

}
