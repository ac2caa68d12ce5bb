/*
 * Receives broadcasts about queued remote tasks, refreshes the status-bar notification for each
 * one, and forwards changes to ServiceInfoActivity. A STARTED action turns polling on:
 * updateStatus requests status and reschedules itself every INTERVAL milliseconds while the static
 * GETSTATUS flag stays true. COMPLETED and REMOVED clear the flag, so the loop stops at its next
 * tick. STATUS broadcasts carry progress counts, which are stored in ProcessItems for the
 * notification and the activity to read.
 */
package com.mivavan.filemanager.utils.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.mivavan.filemanager.android.ui.activity.ServiceInfoActivity;
import com.mivavan.filemanager.utils.notification.NotificationHelper;
import com.mivavan.remote.util.ServiceIntents;

public class ServiceReceiver extends BroadcastReceiver {
	/**
	 * Static, so every receiver instance and the pending polling Runnable share the same value.
	 */
	private static boolean GETSTATUS = false;
	private static final int INTERVAL = 4000;
	Handler mHandler = new Handler();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();

			// hold the id
			long id = getId(intent);

			// Runs before the action is handled, so the counts in a STATUS broadcast reach the
			// notification only on the following broadcast.
			NotificationHelper.updateNotification(context, id);

			if ("com.mivavan.remote.intent.action.COMPLETED".equals(action)) {
				GETSTATUS = false;
				ServiceInfoActivity.updateData(id, false);
			} else if ("com.mivavan.remote.intent.action.STARTED".equals(action)) {
				GETSTATUS = true;

				// The application context, not the broadcast's context, is the one held by the
				// delayed Runnable.
				updateStatus(context.getApplicationContext());

				ServiceInfoActivity.updateData(id, false);
			} else if ("com.mivavan.remote.intent.action.ADDED".equals(action)) {
				ServiceInfoActivity.updateData(id, true);
			} else if ("com.mivavan.remote.intent.action.REMOVED".equals(action)) {
				GETSTATUS = false;
				ServiceInfoActivity.updateData(id, false);
			} else if ("com.mivavan.remote.STATUS".equals(action)) {
				// A -1 default marks a missing extra. ProcessItems then keeps its previous counts.
				long processed = intent.getLongExtra("_procc", -1);
				long total = intent.getLongExtra("_totalc", -1);
				String item = intent.getStringExtra("_name");

				ProcessItems.getInstance().setProcess(id, processed, total,
						item);
				ServiceInfoActivity.UpdateProcessing();
			}
		}
	}

	private void callUpdateStatus(final Context c) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				updateStatus(c);
			}
		}, INTERVAL);
	}

	private void updateStatus(Context c) {
		if (ServiceReceiver.GETSTATUS) {
			ServiceIntents.getStatus(c);
			callUpdateStatus(c);
		}
	}

	private long getId(Intent intent) {
		// Returns -1 when the intent carries no id.
		return intent.getLongExtra("_id", -1);
	}
}
