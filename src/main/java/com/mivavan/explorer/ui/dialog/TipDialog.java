/*
 * Lists every tip from the app_tips string array in an alert dialog; the items have no click
 * action and OK closes the dialog.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.mivavan.explorer.R;

public class TipDialog {
    public static void showAllTips(Context context) {
        new AlertDialog.Builder(context).setTitle(R.string.do_you_know).setItems(R.array.app_tips, null)
                .setPositiveButton(android.R.string.ok, null).show();
    }

}
