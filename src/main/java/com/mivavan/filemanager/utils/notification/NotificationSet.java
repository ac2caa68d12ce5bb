/*
 * Defines the fixed catalogue of in-app notices, filled once by a static initializer in display
 * order. Each entry pairs a preference key that serves as its read flag, a message, and an action.
 * The actions are a changelog, a message dialog, two guide URLs and two activity launches.
 * NotificationManager filters this list down to unread entries. showAllNotification instead lists
 * every entry whatever its read state and runs the chosen action without marking anything read.
 */
package com.mivavan.filemanager.utils.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.mivavan.common.activity.anttekapps.MivaVanAppsActivity;
import com.mivavan.common.pref.MCBooleanPreference;
import com.mivavan.common.utils.Intents;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.ui.activity.ExtensionActivity;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.utils.AppUtils;

import java.util.ArrayList;

public class NotificationSet {
    /**
     * Public and mutable. The order here is the order shown in both dialogs, and dialog positions
     * index straight into this list.
     */
    public static ArrayList<AppNotification> NOTIFICATIONS = new ArrayList<AppNotification>();
    static {
        // Changelog notice: its message is a literal string rather than a resource, so it is not
        // localized.
        NOTIFICATIONS.add(new AppNotification() {

            @Override
            public MCBooleanPreference getShowPref(Context context) {
                // Each call builds a new preference handle for this key. The key, not the object,
                // identifies the read flag.
                return new MCBooleanPreference(context, "CHANGE_LOG_2.9.0_NOTIFICATION");
            }

            @Override
            public String getMessage(Context context) {
                return "Changelog verion 2.9.0";
            }

            @Override
            public void excute(Context context) {
                AppUtils.showChangeLog(context);
            }
        });

        NOTIFICATIONS.add(new AppNotification() {

            @Override
            public MCBooleanPreference getShowPref(Context context) {
                return new MCBooleanPreference(context, "EXTENSION_REFACTOR_NOTIFICATION");
            }

            @Override
            public String getMessage(Context context) {
                return context.getString(R.string.app_refactor_title);
            }

            @Override
            public void excute(Context context) {
                // Shows the refactor title and body, both taken from string resources, in a simple
                // message dialog.
                DialogUtil.showMessage(context, R.string.app_refactor_title, R.string.app_refactor);
            }
        });

        NOTIFICATIONS.add(new AppNotification() {

            @Override
            public MCBooleanPreference getShowPref(Context context) {
                return new MCBooleanPreference(context, "DRAG_DROP_NOTIFICATION");
            }

            @Override
            public String getMessage(Context context) {
                return context.getString(R.string.drag_drop_tutorial);
            }

            @Override
            public void excute(Context context) {
                // Opens the drag-and-drop guide at the URL held in a string resource.
                Intents.openUrl(context, R.string.guide_url_dragdrop);
            }
        });
        NOTIFICATIONS.add(new AppNotification() {

            @Override
            public MCBooleanPreference getShowPref(Context context) {
                return new MCBooleanPreference(context, "LAYOUT_CONFIG_NOTIFICATION");
            }

            @Override
            public String getMessage(Context context) {
                return context.getString(R.string.layout_tutorial);
            }

            @Override
            public void excute(Context context) {
                // Opens the layout guide URL, in the same way as the drag-and-drop notice.
                Intents.openUrl(context, R.string.guide_url_layout);
            }
        });
        NOTIFICATIONS.add(new AppNotification() {

            @Override
            public MCBooleanPreference getShowPref(Context context) {
                return new MCBooleanPreference(context, "STORE_NOTIFICATION");
            }

            @Override
            public String getMessage(Context context) {
                return context.getString(R.string.store_ad);
            }

            @Override
            public void excute(Context context) {
                // Launches the apps activity directly from the given context.
                context.startActivity(new Intent(context, MivaVanAppsActivity.class));
            }
        });
        NOTIFICATIONS.add(new AppNotification() {

            @Override
            public MCBooleanPreference getShowPref(Context context) {
                return new MCBooleanPreference(context, "PLUGIN_UPDATED_1");
            }

            @Override
            public String getMessage(Context context) {
                return context.getString(R.string.plugin_updated);
            }

            @Override
            public void excute(Context context) {
                // Takes the user to the extension screen so the updated plugin can be seen.
                context.startActivity(new Intent(context, ExtensionActivity.class));
            }
        });
    }

    /**
     * Lists every catalogue entry, read or not. Selecting one runs its action but leaves its read
     * flag unchanged, so NotificationManager's unread list is unaffected.
     */
    public static void showAllNotification(final Context context) {
        ArrayList<String> items = new ArrayList<String>();
        for (AppNotification noti : NOTIFICATIONS) {
            items.add(noti.getMessage(context));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item_single_text, R.id.list_item_text, items);

        DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int position) {
                dialog.dismiss();
                // Position indexes NOTIFICATIONS directly because the items were built from it in
                // the same order.
                AppNotification currentNoti = NOTIFICATIONS.get(position);
                currentNoti.excute(context);
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.notification)
                .setAdapter(adapter, onclick).setPositiveButton(R.string.dismiss, null).create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
