/*
 * Keeps the app rows in DbHelper in step with package installs and removals, and does nothing
 * unless AppEntry.isAppScanned reports true. The package name is cut from the intent's "package:"
 * data URI. An add inserts the package with its loaded label, and a full removal deletes it. A
 * local "appListChanged" broadcast then tells in-process listeners to reload.
 */
package com.mivavan.explorer.engine.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.support.v4.content.LocalBroadcastManager;

import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.engine.filesystem.special.AppEntry;

public class AppChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppEntry.isAppScanned(context)) {
			int type = -1;
			String packageName = intent.getDataString().substring("package:".length());
			
			PackageManager pm = context.getPackageManager();
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				type = 1;
			} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
				// A removal flagged as replacing is half of an update, so the row is kept: type
				// stays -1 and only the broadcast goes out.
				if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
					type = 2;
				}
			}
			
			DbHelper db = DbHelper.getInstance(context);
			if (type == 1) {
				String name = null;
				try {
					PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
					name = packageInfo.applicationInfo.loadLabel(pm).toString();
					db.insertApp(packageName, name, true);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					// A package that can no longer be found returns early, so neither a row nor
					// the broadcast is produced.
					return;
				}
			} else if (type == 2) {
				db.removeApp(packageName);
			}
			
			LocalBroadcastManager.getInstance(context).sendBroadcast(
					new Intent("com.mivavan.filemanager/appListChanged"));
		}
	}

}
