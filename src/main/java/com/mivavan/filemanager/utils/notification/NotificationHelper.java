/*
 * Builds and posts one status-bar notification that reflects a queue kept in the database. When
 * exactly one queue entry has status 4, it shows a custom progress layout fed by ProcessItems for
 * the given id. Otherwise it shows a plain notification, which is ongoing or auto-cancel depending
 * on whether any entry is running. Both notifications are cached in static fields and reused, and
 * both are posted under the same id, so each update replaces the last. Nothing is posted while the
 * "notification" preference is false.
 */
package com.mivavan.filemanager.utils.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import com.mivavan.filemanager.android.engine.database.RDbHelper;
import com.mivavan.filemanager.utils.receiver.ProcessItems;
import com.mivavan.remote.R;

public class NotificationHelper {
	/**
	 * Progress bar maximum, matching the 0 to 100 percentage that ProcessItems computes.
	 */
	private static final int MAX = 100;
	private static Notification mCurrNotif;
	static Notification mDefaultNotif = null;
	static Notification mNotifProcessing = null;
	private static android.app.NotificationManager mNotificationManager;
	private static RDbHelper mDBHelper;
	private static String title;
	private static String oldTitle = "";
	private static String oldProcessingTitle = "";
	/**
	 * Fixed id for notify, so every call replaces the single visible notification instead of
	 * adding another.
	 */
	private static int mCurrentId = 1;

	/**
	 * Synchronized on the class so concurrent callers do not rebuild the shared static
	 * notifications and cached titles at the same time.
	 */
	public synchronized static void updateNotification(Context context, long id) {
		if (getNotification(context)) {
			mDBHelper = RDbHelper.getInstance(context);
			// status 4 = processing
			int runningCount = mDBHelper
					.getStatusInQueueCount(4);
			// rebuild title
			title = context.getString(R.string.smb_notification,
					mDBHelper.getInQueueCount());

			switch (runningCount) {
			case 1:
				// TODO: Show the processing item name
				if (mNotifProcessing == null) {
					mNotifProcessing = new Notification();
					mNotifProcessing.icon = R.drawable.icon;
					// Create a new contentview
					RemoteViews contentView = new RemoteViews(
							context.getPackageName(),
							R.layout.notifprocessing_item);
					mNotifProcessing.contentView = contentView;
					mNotifProcessing.contentIntent = getPendingIntent(context);
				}
				// rebuild title
				if (!oldProcessingTitle.equals(title)) {
					mNotifProcessing.contentView.setTextViewText(
							R.id.notif_title, title);
					oldProcessingTitle = title;
				}
				mNotifProcessing.flags = Notification.FLAG_ONGOING_EVENT;
				int theProcess = ProcessItems.getInstance().getProcess(id);
				// A positive percentage gives a fixed bar, for example 18 of 100. A value of 0, or
				// the -1 default for an id with no status yet, gives an indeterminate bar.
				if (theProcess > 0) {
					mNotifProcessing.contentView.setProgressBar(
							R.id.notif_processing, MAX, theProcess, false);
				} else {
					mNotifProcessing.contentView.setProgressBar(
							R.id.notif_processing, MAX, 0, true);
				}
				mCurrNotif = mNotifProcessing;
				break;
			default:
				String message;
				// The plain notification is recreated whenever the title changes, because its
				// ticker text and timestamp are set only in the constructor.
				if (mDefaultNotif == null || !oldTitle.equals(title)) {
					mDefaultNotif = new Notification(R.drawable.icon, title,
							System.currentTimeMillis());
					oldTitle = title;
				}
				// keep on going?
				if (runningCount == 0) {
					mDefaultNotif.flags = Notification.FLAG_AUTO_CANCEL;
				} else {
					mDefaultNotif.flags = Notification.FLAG_ONGOING_EVENT;
				}
				message = context.getString(R.string.tap_to_view);
				mDefaultNotif.setLatestEventInfo(context, title, message,
						getPendingIntent(context));
				mCurrNotif = mDefaultNotif;
				break;
			}
			getNotificationManager(context).notify(mCurrentId, mCurrNotif);
		}
	}

	/**
	 * Request code 0 and flags 0 mean that repeated calls for the same action return the matching
	 * existing PendingIntent.
	 */
	private synchronized static PendingIntent getPendingIntent(Context context) {
		Intent intent = new Intent("com.mivavan.remote.STATUS");
		return PendingIntent.getActivity(context, 0, intent, 0);
	}

	private static boolean getNotification(Context c) {
		SharedPreferences sharePref = PreferenceManager
				.getDefaultSharedPreferences(c);
		// Defaults to true, so notifications show until the setting is turned off.
		return sharePref.getBoolean("notification", true);
	}

	private static android.app.NotificationManager getNotificationManager(Context context) {
		// The system service is looked up once and reused on later calls.
		if (mNotificationManager == null) {
			mNotificationManager = (android.app.NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return mNotificationManager;
	}
}
