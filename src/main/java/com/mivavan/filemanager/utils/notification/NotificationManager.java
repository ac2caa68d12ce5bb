/*
 * Keeps the unread subset of NotificationSet.NOTIFICATIONS and shows it as a dialog list.
 * getInstance builds one shared instance on its first call and adds only the notices whose read
 * preference is false. Picking an entry runs its action, marks it read, removes it from the list
 * and notifies the listener. The positive button marks every remaining entry read, empties the
 * list and also notifies the listener. getCount reports how many unread notices remain, for
 * example to decide whether to show an entry point.
 */
package com.mivavan.filemanager.utils.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.mivavan.filemanager.R;

import java.util.ArrayList;

/**
 * Manager to show notification list at the view
 */
public class NotificationManager {

    public interface OnNotificationListener {
        void someNotificationAlreadyReadAndNeedToRefreshToNotShowSillyThingSuchAsNotificationBtn();
    }

    private static NotificationManager mInstance;

    /**
     * The context from the first call is stored for the instance's lifetime. Later calls ignore
     * their argument and do not re-read the preferences.
     */
    public static NotificationManager getInstance(Context providedContext) {
        if (mInstance == null) {
            mInstance = new NotificationManager(providedContext);

            for (AppNotification noti : NotificationSet.NOTIFICATIONS) {
                mInstance.addNotification(noti);
            }
        }

        return mInstance;
    }

    private ArrayList<AppNotification> mNofications;
    private Context mContext;

    public NotificationManager(Context context) {
        mContext = context;
        mNofications = new ArrayList<AppNotification>();
    }

    public void addNotification(AppNotification noti) {
        // getValue(false) treats an absent flag as unread, so a newly added notice is listed by
        // default.
        if (!noti.getShowPref(mContext).getValue(false)) {
            mNofications.add(noti);
        }
    }

    public int getCount() {
        return mNofications.size();
    }

    public void showDialog(final Context context, final OnNotificationListener listener) {
        ArrayList<String> items = new ArrayList<String>();
        for (AppNotification noti : mNofications) {
            items.add(noti.getMessage(context));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item_single_text, R.id.list_item_text, items);

        DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int position) {
                dialog.dismiss();
                // The dialog position matches the list index because the adapter items were built
                // from mNofications in the same order.
                AppNotification currentNoti = mNofications.get(position);
                currentNoti.excute(context);
                // Marking the notice read keeps it out of the list the next time the list is
                // built.
                currentNoti.getShowPref(context).setValue(true);
                mNofications.remove(currentNoti);
                listener.someNotificationAlreadyReadAndNeedToRefreshToNotShowSillyThingSuchAsNotificationBtn();
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.notification)
                .setAdapter(adapter, onclick)
                .setPositiveButton(R.string.mark_all_read, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every entry is flagged read before the list is cleared, so none of them
                        // reappears when the list is next built.
                        for (AppNotification item : mNofications) {
                            item.getShowPref(context).setValue(true);
                        }
                        mNofications.clear();
                        listener.someNotificationAlreadyReadAndNeedToRefreshToNotShowSillyThingSuchAsNotificationBtn();
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
