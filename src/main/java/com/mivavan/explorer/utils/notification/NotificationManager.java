/*
 * Singleton, built on the application context, that collects pending notices. It loads every entry
 * in NotificationSet.NOTIFICATIONS, and adds the rate-app notice once five days have passed since
 * the stored first-run time. Any notice whose show preference is already true is skipped.
 * showDialog lists the notices' messages. Tapping one runs it, marks its preference true, removes
 * it and runs the callback. Mark all read does the same for each notice whose mustRead is false,
 * and getCount reports what remains.
 */
package com.mivavan.explorer.utils.notification;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.PrefUtils;
import com.mivavan.explorer.engine.ExplorerPreference;

import java.util.ArrayList;
import java.util.Calendar;

public class NotificationManager extends ContextWrapper {
    /**
     * Created by the first getInstance call and kept for the process, so later calls ignore their
     * Context argument.
     */
    private static NotificationManager mInstance;

    /**
     * Pending notices in display order; dialog item positions index straight into this list.
     */
    ArrayList mNofications = new ArrayList();

    public NotificationManager(Context c) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // an activity.
        super(c.getApplicationContext());
        for (int i = 0; i < NotificationSet.NOTIFICATIONS.size(); i++) {
            addNotification((AppNotification) NotificationSet.NOTIFICATIONS.get(i));
        }

        if (ExplorerPreference.isFirstRun(this)) {
            ExplorerPreference.setFirstRun(this, false);
        } else if (ExplorerPreference.showStartUpTips(this)) {
        }

        // -1 means no first-run time is stored yet, so the first construction stores the current
        // time and adds no rate notice.
        long firstRun = PrefUtils.getLongPreference(this, "FIRST_RUN_TIME", -1);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (firstRun == -1) {
            PrefUtils.setLongPreference(this, "FIRST_RUN_TIME", currentTime);
        } else if (currentTime - firstRun >= 5 * 24 * 60 * 60 * 1000) {
            addNotification(NotificationSet.getRateAppNotification());
        }
    }

    public static NotificationManager getInstance(Context c) {
        if (mInstance == null) {
            mInstance = new NotificationManager(c);
        }
        return mInstance;
    }

    public void addNotification(AppNotification n) {
        // A notice is kept when it has no preference or its stored flag is false, which is the
        // default for an unset key.
        if (n.getShowPref(this) == null || !n.getShowPref(this).getValue(this, false)) {
            mNofications.add(n);
        }
    }

    public int getCount() {
        return mNofications.size();
    }

    public Dialog showDialog(Context context, Runnable callback) {
        ArrayList messages = new ArrayList();
        // Messages are gathered in list order so that dialog item pos matches
        // mNofications.get(pos).
        for (AppNotification n : (ArrayList<AppNotification>) mNofications) {
            messages.add(n.getMessage(context));
        }

        final Runnable callBack = callback;
        final Context context2 = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.notification)
            .setItems((CharSequence[]) messages.toArray(new String[messages.size()]), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int pos) {
                    dialog.dismiss();
                    AppNotification n = (AppNotification) mNofications.get(pos);
                    n.excute(context2);
                    MCBooleanPreference pref = n.getShowPref(context2);
                    if (pref != null) {
                        // Writes through the manager's application context, not the dialog's
                        // context.
                        pref.setValue(NotificationManager.this, true);
                    }
                    // Removed before the callback runs, so getCount is already one lower when the
                    // callback runs.
                    mNofications.remove(n);
                    callBack.run();
                }
            });
        
        builder.setPositiveButton(R.string.mark_all_read, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Walks backwards so that remove(i) never shifts an index still to be
                        // visited; notices whose mustRead is true stay in the list.
                        for (int i = mNofications.size() -1; i >= 0; i--) {
                            AppNotification n = (AppNotification) mNofications.get(i);
                            if (n.mustRead()) {
                                continue;
                            }
                            MCBooleanPreference pref = n.getShowPref(context2);
                            if (pref != null) {
                                pref.setValue(NotificationManager.this, true);
                            }
                            mNofications.remove(i);
                        }
                        callBack.run();
                    }
                }
        );
        
        Dialog dialog = builder.create();

        dialog.show();
        return dialog;
    }

}
