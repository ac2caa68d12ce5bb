/*
 * Offers static hooks for activity start and stop and for event reporting, and decides whether
 * usage tracking is on from a stored boolean preference.
 */
package com.mivavan.explorer;

import android.app.Activity;
import android.content.Context;

import com.mivavan.explorer.core.util.PrefUtils;

public class Analytics {
    public static void start(Activity activity) {
    }

    public static void stop(Activity activity) {
    }


    public static void sendAnalytics(final Context context, String category, String action) {
    }

    public static void sendAnalyticsWithoutChecking(String category, String action) {
    }


    /**
     * Reads the preference whose key is the pref_key_usage_analytics string, and returns true when
     * the user has never set it.
     */
    public static boolean shouldTrack(Context context) {
        return PrefUtils.getBooleanPreference(context, context.getString(R.string.pref_key_usage_analytics), true);
    }
}
