/*
 * Groups stateless helpers for app-level actions. They open the guide, changelog and licence pages
 * by string resource, and show the changelog and library-needed dialogs. They also share the app
 * through a chooser, open the system details page of a package, read an installed package's
 * version code, build a device summary and view a file with a given MIME type. Each method needs
 * only a Context, and none keeps state between calls.
 */
package com.mivavan.filemanager.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.mivavan.common.utils.Intents;
import com.mivavan.filemanager.R;

public class AppUtils {

	public static void launchGuidePage(final Context context) {
		Intents.openUrl(context, R.string.guide_url);
	}

	public static void showChangeLog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog shows a short changelog and opens the full page only when the positive button
		// is pressed.
		builder.setMessage(R.string.changelog_short);
		builder.setTitle(R.string.change_logs);
		builder.setPositiveButton(R.string.view_changelog, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intents.openUrl(context, R.string.changelog_url);
			}
		});
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public static void tellFriendHowCoolThisAppIs(Context context) {
		// The store link is built from this app's own package name, so it follows whatever package
		// the build is installed under.
		String link = "https://market.android.com/details?id=" + context.getPackageName();

		String msg = context.getString(R.string.share_app_message, context.getString(R.string.app_name), link);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		intent.putExtra(Intent.EXTRA_TEXT, msg);

		// Wrapping the intent in a chooser makes the system ask which app to share with each time.
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
	}

	public static void showLicenseTerm(final Context context) {
		Intents.openUrl(context, R.string.licence_url);
	}

	/**
	 * msg and marketUrl are string resource ids; the market address is resolved only when the
	 * download button is pressed.
	 */
	public static void showLibraryRequireDialog(final Context context, int msg, final int marketUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		builder.setPositiveButton(context.getString(R.string.download_from_market), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intents.startMarketAppActivity(context, context.getString(marketUrl));
			}
		});
		builder.setNegativeButton(context.getString(R.string.cancel), null);
		builder.show();
	}

	public static void showPackageDetail(Context context, String packageName) {
		boolean successful = false;
		try {
			// Tries the standard settings action first; any Throwable, including a missing
			// handler, sends control to the fallback below.
			Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			Uri uri = Uri.parse("package:" + packageName);
			intent.setData(uri);
			context.startActivity(intent);
			successful = true;
		} catch (Throwable e1) {
			successful = false;
			e1.printStackTrace();
		}
		if (!successful) {
			try {
				Intent intent = new Intent();
				// The fallback addresses the settings app's detail screen by explicit class name
				// and passes the package under the "pkg" extra.
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.putExtra("pkg", packageName);
				context.startActivity(intent);
			} catch (Throwable e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * The resource must hold a package name, which is then looked up through the String overload.
	 */
	public static int getAppVersionCode(Context context, int resourceId) {
		return getAppVersionCode(context, context.getString(resourceId));
	}

	public static int getAppVersionCode(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();

		// Stays -1 when the package is not installed, so callers can test for absence against it.
		int versionCode = -1;
		try {
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			versionCode = info.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public static String getDeviceInfo() {
		String manufactor = "Manufactor: " + Build.MANUFACTURER;
		String model = "Model: " + Build.MODEL;
		String version = "Android version: " + Build.VERSION.RELEASE;
		// Yields three lines, for example "Manufactor: X", "Model: Y" and "Android version: Z".
		return manufactor + "\n" + model + "\n" + version;
	}

	protected static void startContentIntent(Context context, String filepath, final String minetype) {
		try {
			Intent i = new Intent();
			i.setAction(android.content.Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse(filepath), minetype);
			// FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
		} catch (Throwable e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
