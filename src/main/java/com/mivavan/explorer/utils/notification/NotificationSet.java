/*
 * Defines the app's notices. The static list, which holds a layout-config notice, is read by
 * NotificationManager at construction, and a factory builds the rate-app notice that the manager
 * adds after five days. Each notice's read flag lives under a fixed preference key, so a new
 * MCBooleanPreference on every call still reads the same stored value.
 */
package com.mivavan.explorer.utils.notification;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.activity.LayoutConfigActivity;
import com.mivavan.explorer.utils.AppUtils;
import com.mivavan.explorer.utils.Intents;

import java.util.ArrayList;

public class NotificationSet {
    public static ArrayList NOTIFICATIONS = new ArrayList();

    public static AppNotification getRateAppNotification() {
        // Returns a new object on each call; only its preference key ties repeated instances
        // together.
        return new AppNotification() {

            @Override
            public void excute(Context context) {
                // Opens the market page for this app's own package name.
                Intents.startMarketAppActivity(context, context.getPackageName());
            }

            @Override
            public String getMessage(Context context) {
                return context.getString(R.string.rate_app_title);
            }

            @Override
            public MCBooleanPreference getShowPref(Context context) {
                return new MCBooleanPreference("RATE_APP_NORIFICATION");
            }

            @Override
            public boolean mustRead() {
                return false;
            }

        };
    }

    static {
        // Runs when the class loads, so the list is filled before NotificationManager first reads
        // it.
        NOTIFICATIONS.add(new AppNotification() {

            @Override
            public void excute(Context context) {
                AppUtils.startActivity(context, LayoutConfigActivity.class, 207);
            }

            @Override
            public String getMessage(Context context) {
                return context.getString(R.string.set_layout_config);
            }

            @Override
            public MCBooleanPreference getShowPref(Context context) {
                return new MCBooleanPreference("LAYOUT_CONFIG_NOTIFICATION");
            }

            @Override
            public boolean mustRead() {
                return false;
            }

        });
    }
}
