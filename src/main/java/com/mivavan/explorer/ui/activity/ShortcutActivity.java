/*
 * Opens a filesystem entry from a shortcut without showing a screen of its own. It reads a path
 * from the launching intent's extras and asks MasterFactory to build an ExplorerEntry for it in
 * the background. The listener then sends directories to a directory viewer through an ACTION_VIEW
 * intent and lets files run their own action. The translucent theme hides this activity while that
 * happens.
 */
package com.mivavan.explorer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.core.fs.factory.MasterFactory.OnEntryCreatedListener;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.utils.SuperToast;

import java.io.File;

public class ShortcutActivity extends Activity {
    /**
     * Returns null when the intent has no extras or no path extra; onCreate treats null and empty
     * the same way.
     */
    private String getIntentString() {
        String path = null;
        if (getIntent().getExtras() != null) {
            path = getIntent().getExtras().getString("com.mivavan.filemanager/path");
        }

        return path;
    }

    final void viewDirectory(ExplorerEntry entry) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			// Local entries get a file Uri built from their path, while any other entry's path is
			// parsed directly as a Uri; both get the same directory MIME type.
			if (entry instanceof LocalEntry) {
				intent.setDataAndType(Uri.fromFile(new File(
                        entry.getPath())),
						"vnd.android.cursor.dir/vnd.mivavan.directory");
            } else {
				intent.setDataAndType(Uri.parse(entry.getPath()),
						"vnd.android.cursor.dir/vnd.mivavan.directory");
            }

			// The viewer is started in a new task, because this activity finishes right after
			// starting it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		} catch (Exception e) {
			// If no activity can handle the intent, the error is shown, and the activity still
			// finishes below.
			SuperToast.showError(this, R.string.err_open_file_intent);
        }

		finish();
    }

	final void viewFile(ExplorerEntry entry) {
		try {
			// Any exception thrown by the entry's own action becomes an error toast with its
			// message; the activity closes either way.
			entry.excute(getApplicationContext());
		} catch (Exception e) {
			SuperToast.showError(this, e.getMessage());
		}
		finish();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies and the window of this activity stays
        // transparent while the entry is created.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
        final String path = getIntentString();
        if (!TextUtils.isEmpty(path)) {
            // The protocol is derived from the path string itself, and the listener's isDirectory
            // check decides which way the entry opens.
            MasterFactory.getInstance().createAsync(this, ProtocolType.createProtocol(path),
                    path,null, null, new OnEntryCreatedListener()
					{
						@Override
						public void onFail(Throwable t) 
						{
							SuperToast.showError(ShortcutActivity.this, t.getMessage());
							finish();
						}
						
						public void onSuccess(ExplorerEntry entry)
						{
							// A null entry matches neither branch, so nothing is opened.
							if(entry!=null){
								if(entry.isDirectory()){
									viewDirectory(entry);
								}
								else{
									viewFile(entry);
								}
							}
						}
					});		
        }
		else {
            // With no path there is nothing to open, so the activity closes at once.
            finish();
        }
    }
}
