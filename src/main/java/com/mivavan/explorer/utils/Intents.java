/*
 * Wraps implicit intents for opening URLs, email, market pages and checking capabilities. Each
 * launcher adds FLAG_ACTIVITY_NEW_TASK so any Context can start it. Each also catches every
 * Throwable, so when nothing handles the intent the failure is only logged and the caller goes on.
 */
package com.mivavan.explorer.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.mivavan.explorer.R;

import java.util.List;

public class Intents {
    /**
     * Builds a probe intent whose data URI is the given scheme plus a fixed placeholder host and
     * path, set with or without the MIME type; for example, scheme "geo" and no type sets only the
     * data, and empty scheme and type probe the action alone. MATCH_DEFAULT_ONLY keeps only
     * activities an ordinary implicit start could reach, and the result is true when at least one
     * matches.
     */
    public static boolean isIntentAvailable(Context context, String action, String mimeType, String scheme) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(mimeType)) {
            intent.setDataAndType(Uri.parse(scheme + "://hyper/faker"), mimeType);
        } else if (!TextUtils.isEmpty(scheme)) {
            intent.setData(Uri.parse(scheme + "://hyper/faker"));
        } else if (!TextUtils.isEmpty(mimeType)) {
            intent.setType(mimeType);
        }
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * url is a string resource id, resolved to its text before parsing.
     */
    public static void openUrl(Context context, int url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(url)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void startEmailIntent(Context context, String email, String subject, String body) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("plain/text");
            // EXTRA_EMAIL must be a String array, hence the single-element wrapper.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void startMarketAppActivity(Context context, final String app) {
        try {
            // The market pattern takes the package name as its format argument.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(
                    R.string.common_market_app_pattern, app)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The maker's page of the store, listing all its apps.
     */
    public static void openMivaVanStore(Context context) {
        // Goes through the String overload, so a failure to open is only logged.
        openUrl(context, context.getString(R.string.store_developer_url));
    }
}
