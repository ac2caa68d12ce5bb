/*
 * Asks the launcher to add a home-screen shortcut for an entry by broadcasting the
 * install-shortcut action. The shortcut's launch intent opens ShortcutActivity with the entry's
 * path in the "com.mivavan.filemanager/path" extra. The broadcast also carries the entry's name
 * and an icon built by FileUtils.buildShortcutIcon.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.activity.ShortcutActivity;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.SuperToast;

public class CreateShortcutTask {

	public static void createShortcut(Context context, ExplorerEntry entry){
		Intent whatItDo = new Intent(Intent.ACTION_VIEW);
		Bundle bundle = new Bundle();
		bundle.putString("com.mivavan.filemanager/path", entry.getPath());
		whatItDo.putExtras(bundle);
		whatItDo.setClass(context, ShortcutActivity.class);
		whatItDo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        whatItDo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        whatItDo.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		Intent sIntent = new Intent();
		sIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, whatItDo);
		sIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, entry.getName());
		sIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, FileUtils.buildShortcutIcon(context, entry));
		sIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		// sendBroadcast returns no result, so the toast below shows whether or not a launcher
		// accepted the shortcut.
		context.sendBroadcast(sIntent);
		
		SuperToast.showMessage(context, R.string.shortcut_created_alert);
	}
}
