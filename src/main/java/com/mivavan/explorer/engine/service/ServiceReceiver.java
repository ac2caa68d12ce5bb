/*
 * Tracks remote transfer operations from broadcasts. Every intent first updates the notification
 * for its "_id". STATUS intents store progress counts in ProcessItems. A STARTED intent begins a
 * loop that requests a status broadcast every four seconds, and the loop ends once a COMPLETED or
 * REMOVED intent clears the shared flag.
 */
package com.mivavan.explorer.engine.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.mivavan.explorer.utils.notification.NotificationHelper;
import com.mivavan.remote.util.ServiceIntents;

public class ServiceReceiver extends BroadcastReceiver
{
    private static final int INTERVAL = 4 * 1000;
    /**
     * Static, so every receiver instance shares it: a loop started by one instance stops once any
     * instance handles COMPLETED or REMOVED.
     */
    private static boolean GETSTATUS = false;

    /**
     * Bound to the Looper of the thread that constructs the receiver, so the delayed status polls
     * run on that thread.
     */
    Handler mHandler = new Handler();

    @Override
    public void onReceive(final Context context, Intent intent)
    {
        if (null == intent)
        {
            return;
        }

        String action = intent.getAction();

        long id = getId(intent);

        NotificationHelper.updateNotification(context, id);

        if ("com.mivavan.remote.intent.action.COMPLETED".equals(action))
        {
            GETSTATUS = false;
        } else if ("com.mivavan.remote.intent.action.STARTED".equals(action))
        {
            GETSTATUS = true;
            // The application context is what the repeating poll keeps a reference to between
            // runs.
            updateStatus(context.getApplicationContext());
        } else if ("com.mivavan.remote.intent.action.ADDED".equals(action))
        {
        } else if ("com.mivavan.remote.intent.action.REMOVED".equals(action))
        {
            GETSTATUS = false;
        } else if ("com.mivavan.remote.STATUS".equals(action))
        {
            // Missing counts, like a missing "_id", default to -1.
            long counted = intent.getLongExtra("_procc", -1);
            long total = intent.getLongExtra("_totalc", -1);

            String name = intent.getStringExtra("_name");

            ProcessItems.getInstance().setProcess(id, counted, total, name);
        }
    }

    private void callUpdateStatus(final Context c)
    {
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                updateStatus(c);
            }
        }, INTERVAL);
    }

    /**
     * Each call sends one status request and schedules the next call after INTERVAL (4000 ms).
     * Once GETSTATUS is false, the next scheduled call does nothing and the chain ends.
     */
    private void updateStatus(Context c)
    {
        if (GETSTATUS)
        {
            ServiceIntents.getStatus(c);
            callUpdateStatus(c);
        }
    }

    private long getId(Intent intent)
    {
        return intent.getLongExtra("_id", -1);
    }
}
