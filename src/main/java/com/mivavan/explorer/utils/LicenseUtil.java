package com.mivavan.explorer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.PrefUtils;

/**
 * The licence of the separate key app: the app asks the key app, which checks its own licence,
 * and keeps the last answer.
 */
public class LicenseUtil {
    public static final int LICENSE_STATUS_NO = 0;
    public static final int LICENSE_STATUS_VALID = 1;

    private static final String ACTION_CHECK = ".CHECK_LICENSE";
    private static final String ACTION_STATUS = ".LICENSE_STATUS";
    private static final String EXTRA_VALID = "valid";

    public interface LicenseStatusCallBack {
        void onLicenseAccepted();

        void onLicenseRejected();
    }

    public static void setLicenseStatus(Context context, int keyResId, int status) {
        PrefUtils.setIntPreference(context, context.getString(keyResId), status);
    }

    public static int getLastLicenseStatus(Context context, int keyResId) {
        return PrefUtils.getIntPreference(context, context.getString(keyResId), LICENSE_STATUS_NO);
    }

    /**
     * Listens for the key app's answer; the caller unregisters the returned receiver.
     */
    public static BroadcastReceiver register(Context context, final LicenseStatusCallBack callback) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra(EXTRA_VALID, false))
                    callback.onLicenseAccepted();
                else
                    callback.onLicenseRejected();
            }
        };
        IntentFilter filter = new IntentFilter(context.getString(R.string.key_package) + ACTION_STATUS);
        // The answer comes from another app, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= 33)
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        else
            context.registerReceiver(receiver, filter);
        return receiver;
    }

    /**
     * Asks the key app to check its licence and answer with a broadcast.
     */
    public static void sendLicenseCheckingRequest(Context context) {
        String keyPackage = context.getString(R.string.key_package);
        context.sendBroadcast(new Intent(keyPackage + ACTION_CHECK).setPackage(keyPackage));
    }
}
