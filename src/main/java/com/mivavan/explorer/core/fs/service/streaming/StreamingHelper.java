/*
 * Gives app code a blocking way to get a streaming URL from StreamingService. The single instance
 * wraps the application context, binds the service once, and keeps the binder delivered to the
 * ServiceConnection in volatile fields that the waiting caller reads. getStreamingURL binds if
 * needed and then polls for up to about five seconds for the connection before asking the binder.
 * It returns null if the service is still not connected.
 */
package com.mivavan.explorer.core.fs.service.streaming;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.MiscUtils;

public class StreamingHelper extends ContextWrapper {

    volatile boolean mConnected;
    volatile StreamingService.StreamingBinder mStreamingBinder;
    private boolean mBindRequested;

    private StreamingHelper(Context base) {
        super(base);
    }

    private static StreamingHelper INSTANCE;

    public static StreamingHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new StreamingHelper(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private synchronized void bindService() {
        try {
            // mBindRequested stops repeated calls from opening extra bindings while the first is
            // pending; a SecurityException resets both flags so the next call retries.
            if (!mConnected && !mBindRequested) {
                mBindRequested = true;
                Intent intent = new Intent(this, StreamingService.class);
                bindService(intent, new ServiceConnection() {

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        mStreamingBinder = (StreamingService.StreamingBinder) service;
                        mConnected = true;
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        mConnected = false;
                        mStreamingBinder = null;
                    }
                }, BIND_AUTO_CREATE);
            }
        } catch (SecurityException e) {
            mConnected = false;
            mBindRequested = false;
        }
    }

    public String getStreamingURL(Playable playable) {
        if (!mConnected) {
            bindService();
            waitToServiceBinded();
        }
        if (mConnected) {
            return mStreamingBinder.getStreamingURL(playable);
        }
        return null;
    }

    volatile Boolean waiting = true;

    /**
     * A helper thread clears waiting after 5000 ms while this thread polls every 100 ms, so the
     * wait ends on connection or after roughly five seconds.
     */
    protected void waitToServiceBinded() {
        waiting = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                MiscUtils.trySleep(5000);
                synchronized (StreamingHelper.this) {
                    waiting = false;
                }
            }
        }) .start();

        while (waiting && !mConnected) {
            MiscUtils.trySleep(100);
        }
    }
}
