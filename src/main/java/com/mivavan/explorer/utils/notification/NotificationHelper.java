/*
 * Builds and posts one status-bar notification that summarizes the remote queue, refreshed on each
 * updateNotification call. It reads the queue counts from RDbHelper. When exactly one item has
 * status 4 it shows a custom layout with a progress bar; otherwise it shows a plain title with
 * "tap to view" text. Both notifications open the same STATUS activity intent, are cached in
 * static fields, and are reused across calls. Every post uses the same id, so each call replaces
 * the previous one. The method is synchronized on the class because all callers share those
 * statics.
 */
package com.mivavan.explorer.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.database.RDbHelper;
import com.mivavan.explorer.engine.service.ProcessItems;

public class NotificationHelper {
    private static String title;
    private static final int MAX = 100;
    private static Notification mDefaultNotif = null;
    private static Notification mNotifProcessing = null;
    private static String oldTitle = "";
    private static String oldProcessingTitle = "";
    private static Notification mCurrNotif;
    /**
     * Never changes, so every notify call replaces the previously posted notification instead of
     * adding a new one.
     */
    private static int mCurrentId = 1;

    public static synchronized void updateNotification(Context context,
            long id) {
        // The "notification" preference defaults to true; when it is false the method returns
        // before any database query, and nothing is cancelled here, so an already posted
        // notification stays.
        if (!getNotification(context))
            return;
        // status 4: items currently being processed
        int pcount = RDbHelper.getInstance(context).getStatusInQueueCount(4);
        int count = RDbHelper.getInstance(context).getInQueueCount();
        title = context.getString(R.string.smb_notification, count);

        // Exactly one processing item gets the progress layout; zero or two or more processing
        // items fall to the default notification.
        switch (pcount) {
        case 1:
            if (mNotifProcessing == null) {
                mNotifProcessing = new Notification();
                mNotifProcessing.icon = R.drawable.icon;
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.notifprocessing_item);
                mNotifProcessing.contentView = views;
                mNotifProcessing.contentIntent = getPendingIntent(context);
            }
            // oldProcessingTitle tracks only this branch, so the text is rewritten only when the
            // title differs from the last one set on the processing notification.
            if (!oldProcessingTitle.equals(title)) {
                mNotifProcessing.contentView.setTextViewText(R.id.notif_title,
                        title);
                oldProcessingTitle = title;
            }
            mNotifProcessing.flags = Notification.FLAG_ONGOING_EVENT;
            int p = ProcessItems.getInstance().getProcess(id);
            // A positive value gives a determinate bar out of MAX, e.g. p = 42 shows 42 of 100;
            // zero or a negative value shows an indeterminate bar instead.
            if (p > 0) {
                mNotifProcessing.contentView
                        .setProgressBar(R.id.notif_processing, MAX, p, false);
            } else {
                mNotifProcessing.contentView.setProgressBar(
                        R.id.notif_processing, MAX, 0, true);
            }
            mCurrNotif = mNotifProcessing;
            break;
        default:
            // The default notification is rebuilt only when it is missing or the count text
            // changed, which also resets its timestamp to now; an unchanged title keeps the
            // earlier time.
            if (mDefaultNotif == null || !oldTitle.equals(title)) {
                mDefaultNotif = new Notification(R.drawable.icon, title,
                        System.currentTimeMillis());
                oldTitle = title;
            }
            // With nothing processing, the notification cancels itself when tapped; while several
            // items are processing it is ongoing, so the user cannot swipe it away.
            if (pcount == 0)
                mDefaultNotif.flags = Notification.FLAG_AUTO_CANCEL;
            else
                mDefaultNotif.flags = Notification.FLAG_ONGOING_EVENT;
            String contentText = context.getString(R.string.tap_to_view);
            mDefaultNotif.setLatestEventInfo(context, title, contentText,
                    getPendingIntent(context));
            mCurrNotif = mDefaultNotif;
            break;
        }
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(mCurrentId, mCurrNotif);

    }

    private static synchronized PendingIntent getPendingIntent(Context c) {
        Intent intent = new Intent(
                "com.mivavan.remote.STATUS");
        // Request code 0 and flags 0 with the same action make repeated calls match the existing
        // PendingIntent, so it is reused.
        return PendingIntent.getActivity(c, 0, intent, 0);
    }

    private static boolean getNotification(Context c) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(c);
        boolean b = pref.getBoolean("notification", true);
        return b;
    }

}
