/*
 * Opens the file or directory a launcher shortcut points to, then closes without showing a screen
 * of its own. onCreate reads a path extra and resolves it to an entry asynchronously. A directory
 * is sent as an ACTION_VIEW intent with the app's directory MIME type, and a file is run through
 * the entry's own excute. Every outcome, including a missing path, a failed lookup or a launch
 * error, ends in finish.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;

import java.io.File;

public class ShortcutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras or a path string there is nothing to open, so the activity closes at
        // once.
        String path = getIntentString();
        if (path != null) {
            MasterFactory.getInstance().createAsync(path, new MasterFactory.OnEntryCreatedListener() {
                @Override
                public void onSuccess(ExplorerEntry result) {
                    if (result.isDirectory()) {
                        viewDirectory(result);
                    } else {
                        viewFile(result);
                    }
                }

                @Override
                public void onFail(Throwable exception) {
                    // The lookup failed, so the exception message is shown as a toast before
                    // closing.
                    DialogUtil.showToast(ShortcutActivity.this, exception.getMessage());
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    private String getIntentString() {
        return getIntent().getExtras() != null ?
                getIntent().getExtras().getString("com.mivavan.filemanager/path") : null;
    }

    private void viewFile(ExplorerEntry entry) {
        try {
            entry.excute(this);
        } catch (Exception e) {
            DialogUtil.showToast(this, e.getMessage());
        }

        finish();
    }

    private void viewDirectory(ExplorerEntry entry) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // A local entry's plain path is turned into a file URI; other entries are expected to
            // hold a URI string already.
            if (entry instanceof LocalEntry) {
                intent.setDataAndType(
                        Uri.fromFile(new File(entry.getPath())),
                        "vnd.android.cursor.dir/vnd.mivavan.directory"
                );
            } else {
                intent.setDataAndType(
                        Uri.parse(entry.getPath()),
                        "vnd.android.cursor.dir/vnd.mivavan.directory"
                );
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            DialogUtil.showToast(this, R.string.msg_action_open_file_failed);
        }

        finish();
    }


}
