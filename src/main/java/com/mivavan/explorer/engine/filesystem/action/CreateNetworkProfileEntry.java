/*
 * Represents the "create new" item under the network root. Executing it from an Activity opens the
 * profile editor with request code 208, so that Activity receives the result. Called with any
 * other context, it shows an error toast instead, because starting an activity for result needs an
 * Activity.
 */
package com.mivavan.explorer.engine.filesystem.action;

import android.app.Activity;
import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ActionEntry;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.engine.filesystem.special.NetworkRootDirectory;
import com.mivavan.explorer.ui.activity.EditProfileActivity;
import com.mivavan.explorer.utils.SuperToast;

public class CreateNetworkProfileEntry extends ActionEntry {

    public CreateNetworkProfileEntry(Context context) {
        super(context);
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        // The parent is built from the context stored at construction, not from the context
        // argument.
        return new NetworkRootDirectory(getContext());
    }

    @Override
    public String getParentPath() {
        return "mivavan://networks";
    }

    @Override
    public String getPath() {
        return "mivavan://special/CreateNetworkProfileEntry";
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.create_new);
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_action_create_new;
    }

    @Override
    public void excute(Context context) {
        final Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
            EditProfileActivity.startActivity(activity, 208);
        } else {
            SuperToast.showError(context, R.string.err_out_of_activity);
        }
    }

}
