/*
 * Static helpers that screens call for diagnostic text, navigation and system intents. getAppInfo
 * and getDeviceInfo build newline-separated strings through MiscUtils' builder. Every
 * startActivity overload ends in the four-argument one, which picks between startActivity and
 * startActivityForResult. URL and store actions go through Intents, which logs launch failures
 * instead of throwing. No state is kept between calls, so methods can be called in any order by
 * anything holding a Context.
 */
package com.mivavan.explorer.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.CoreApplication;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.ui.activity.PrefActivity;
import com.mivavan.explorer.ui.activity.PrefFragmentActivity;

public class AppUtils {

    /**
     * Produces two lines, e.g. "Application: <app name> <version>" then "Rooted device: on", with
     * the version from getAppVersionCode and the flag from CoreApplication.isRooted().
     */
    public static String getAppInfo(Context context) {
        String appInfo = "Application: " + context.getString(R.string.mivavan_explorer);
        String appVersion = getAppVersionCode(context.getPackageName(), context);

        String rootedInfo = "Rooted device: " + (CoreApplication.isRooted() ? "on" : "off");
        return MiscUtils.getStringBuilder().append(appInfo).append(" ").append(appVersion).append("\n")
                .append(rootedInfo).toString();
    }

    /**
     * Returns the versionName of the context's own package, or an empty string when the lookup
     * throws anything.
     */
    public static String getAppVersionCode(String packageName, Context context) {
        String versionName = "";
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pkg.versionName;

        } catch (Exception e) {
        }

        return versionName;
    }

    /**
     * Looks up the package named by packageName; if it is not installed the result stays
     * "UNKNOWN".
     */
    public static String getAppVersionName(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        String version = "UNKNOWN";

        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            version = info.versionName;

        } catch (NameNotFoundException e) {
            // No app was found, so we don't have name to show
        }

        return version;
    }

    /**
     * Gives three lines such as "Manufacturer: X", "Model: Y" and "Android version: Z", read from
     * static Build fields, so no Context is needed.
     */
    public static String getDeviceInfo() {
        String mfgInfo = "Manufacturer: " + android.os.Build.MANUFACTURER;
        String modelInfo = "Model: " + android.os.Build.MODEL;
        String osVersion = "Android version: " + android.os.Build.VERSION.RELEASE;
        return MiscUtils.getStringBuilder().append(mfgInfo).append("\n").append(modelInfo).append("\n")
                .append(osVersion).toString();
    }

    /**
     * Starts PrefFragmentActivity on API 11 (Honeycomb) and later and PrefActivity below it; a
     * requestCode of -1 starts it without asking for a result.
     */
    public static void goPref(Context context, int requestCode) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            startActivity(context, PrefFragmentActivity.class, requestCode, null);
        } else {
            startActivity(context, PrefActivity.class, requestCode, null);
        }
    }

    public static void launchGuidePage(Context context) {
        Intents.openUrl(context, R.string.guide_url);
    }

    public static void showPackageDetail(Activity activity, String packageName) {
        showPackageDetail(activity, packageName, -1);
    }

    /**
     * Tries the public application-details settings action first. The legacy InstalledAppDetails
     * component with a "pkg" extra is tried only if that first launch threw, and a failure of both
     * is only logged. A negative requestCode, as the two-argument overload passes, means no
     * onActivityResult callback arrives.
     */
    public static void showPackageDetail(Activity activity, String packageName, int requestCode) {
        boolean success = false;
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.parse("package:" + packageName));
            activity.startActivityForResult(intent, requestCode);
            success = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!success) {
            // Try older APIs
            try {
                Intent intent = new Intent();
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("pkg", packageName);
                activity.startActivityForResult(intent, requestCode);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void showReportDialog(final Context context) {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(R.string.support);

        final String options[] = { context.getString(R.string.mivavan_forum),
                context.getString(R.string.request_feature), context.getString(R.string.user_guide) };
        b.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which follows the order of the options array: 0 is the forum entry, 1 the
                // feature request, 2 the user guide, and each opens its URL resource.
                switch (which) {
                case 0:
                    Intents.openUrl(context, R.string.support_url);
                    break;
                case 1:
                    Intents.openUrl(context, R.string.xda_url);
                    break;
                case 2:
                    Intents.openUrl(context, R.string.online_help_url);
                    break;
                default:
                    break;
                }
            }
        });
        // The "later" button has no listener, so pressing it only dismisses the dialog.
        b.setPositiveButton(R.string.later, null);
        b.show();
    }

    public static void showUninstallApp(Activity activity, String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        activity.startActivity(uninstallIntent);
    }

    public static void startActivity(Context context, Class cls) {
        startActivity(context, cls, -1, null);
    }

    public static void startActivity(Context context, Class cls, int requestCode) {
        startActivity(context, cls, requestCode, null);
    }

    /**
     * -1 is the "no result" value for requestCode, and a null or empty action leaves the intent's
     * action unset.
     */
    public static void startActivity(Context context, Class cls, int requestCode, String action) {
        if (context instanceof Activity) {
            Intent intent = new Intent(context, cls);
            if (!TextUtils.isEmpty(action)) {
                intent.setAction(action);
            }
            // Only an Activity can receive a result, so startActivityForResult is used only in
            // this branch.
            if (requestCode != -1) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            // Outside an Activity the start needs FLAG_ACTIVITY_NEW_TASK because there is no
            // existing task to join; this branch uses neither the request code nor the action.
            Intent intent = new Intent(context, cls);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void startActivity(Context context, Class cls, String action) {
        startActivity(context, cls, -1, action);
    }

    public static void startMivaVanStore(Context context) {
        Intents.openMivaVanStore(context);
    }

    public static void tellFriendHowCoolThisAppIs(Context context) {
        // Fills the market link pattern with this app's package name, puts it with the app name
        // into the share message, and offers the text to any ACTION_SEND handler;
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
        String appLink = context.getString(R.string.common_market_app_pattern, context.getPackageName());
        String shareBody = context.getString(R.string.share_app_message, context.getString(R.string.mivavan_explorer),
                appLink);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.mivavan_explorer));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        context.startActivity(sharingIntent);
    }
}
