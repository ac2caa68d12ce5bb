/*
 * An action entry shown under the cloud root. When executed, it opens the console activity of a
 * separate server app, or shows an install prompt when that package is absent.
 */
package com.mivavan.filemanager.android.engine.filesystem.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.action.ActionEntry;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.filesystem.special.CloudRootEntry;
import com.mivavan.filemanager.utils.AppUtils;

public class StartHttpShareEntry extends ActionEntry {
    public static final String PATH = "mivavan://special/StartHttpShareEntry";

    public StartHttpShareEntry(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.share_wifi);
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public void excute(Context context) {
        // The intent names an explicit component in another package, so the installed-package
        // check must come first; without it startActivity would throw ActivityNotFoundException.
        if (MiscUtils.existPackage(context, "com.mivavan.server")){
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.mivavan.server",
                    "com.mivavan.server.activity.ServerConsoleActivity"));
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-Activity context and runs
            // the console in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            AppUtils.showLibraryRequireDialog(context, R.string.wifi_server_plugin_not_found,
                    R.string.file_server_pkg);
        }
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_share_wifi;
    }

    @Override
    public String getParentPath() {
        // Navigating up from this entry leads to the cloud root, beside the cloud profiles.
        return CloudRootEntry.PATH;
    }

    @Override
    public ExplorerEntry getParent() {
        return new CloudRootEntry(getContext());
    }
}
