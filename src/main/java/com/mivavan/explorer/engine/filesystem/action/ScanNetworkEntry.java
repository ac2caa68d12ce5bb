/*
 * Action item under the network root that starts QueryDomainActivity for result with request code
 * 210, so the calling Activity receives the scan outcome. A context that is not an Activity gets
 * an error toast instead.
 */
package com.mivavan.explorer.engine.filesystem.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ActionEntry;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.engine.filesystem.special.NetworkRootDirectory;
import com.mivavan.explorer.ui.activity.QueryDomainActivity;
import com.mivavan.explorer.utils.SuperToast;

public class ScanNetworkEntry extends ActionEntry {

    public ScanNetworkEntry(Context context) {
        super(context);
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        // Unlike getName, this builds the parent from the context passed in rather than from
        // getContext().
        return new NetworkRootDirectory(context);
    }

    @Override
    public String getParentPath() {
        return "mivavan://networks";
    }

    @Override
    public String getPath() {
        return "mivavan://special/ScanNetworkEntry";
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.scan_network);
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_share_wifi;
    }

    @Override
    public void excute(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(new Intent(context, QueryDomainActivity.class), 210);
        } else {
            SuperToast.showError(context, R.string.err_out_of_activity);
        }
    }

}
