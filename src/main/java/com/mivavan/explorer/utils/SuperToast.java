/*
 * Shows toasts whose view is the toast layout inflated with ResourceHelper's themed inflater, on a
 * colored background. Errors use the red color resource and a long duration; plain messages use a
 * fixed color and a short duration.
 */
package com.mivavan.explorer.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.explorer.R;

public class SuperToast {

    public static void showError(Context context, int text) {
        showError(context, context.getString(text));
    }

    public static void showError(Context context, String text) {
        showMessage(context, text, context.getResources().getColor(R.color.red_holo_dark), Toast.LENGTH_LONG);
    }

    public static void showMessage(Context context, int text) {
        showMessage(context, context.getString(text));
    }

    public static void showMessage(Context context, String text) {
        showMessage(context, text, 0xFF00779F, Toast.LENGTH_SHORT);
    }

    private static void showMessage(Context context, String text, int color, int duration) {
        LayoutInflater inflater = ResourceHelper.getInflater(context);
        // The cast requires the root of the toast layout to be a TextView; no parent is passed
        // because the Toast owns the view.
        TextView tv = (TextView) inflater.inflate(R.layout.toast, null);
        tv.setBackgroundColor(color);
        tv.setText(text);
        // The application context keeps the toast from holding a reference to the calling
        // Activity.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(duration);
        toast.setView(tv);
        toast.show();
    }
}
