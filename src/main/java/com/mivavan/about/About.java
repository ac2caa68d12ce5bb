package com.mivavan.about;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.FrameLayout;

import org.dalritro.ad.AdUtil;

/**
 * The About box: the app's name and version, and the way to the feedback screen; in the free
 * version it carries an ad banner.
 */
public class About {
    /**
     * Without an activity to show a dialog over, the feedback screen opens on its own.
     */
    public static void show(final Context context, boolean showAds) {
        if (!(context instanceof Activity)) {
            context.startActivity(new Intent(context, Feedback.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setMessage(context.getString(R.string.about_version, version))
                .setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Feedback.start((Activity) context);
                    }
                });
        if (showAds) {
            FrameLayout banner = new FrameLayout(context);
            builder.setView(banner);
            AdUtil.setup((Activity) context, banner, true);
        }
        builder.show();
    }
}
