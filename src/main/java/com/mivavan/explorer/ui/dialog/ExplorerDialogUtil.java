/*
 * Shows a titled list dialog of action labels and passes the tapped action to the consumable.
 * Label i is built from actions.get(i), so a tap at index i returns the same action.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mivavan.explorer.ActionInflater;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.util.Consumable;

import java.util.ArrayList;

public class ExplorerDialogUtil {

    public static void showMenu(final Context context,
            String title,
            final ArrayList<ACTION> actions,
            final Consumable consumable ) {

        AlertDialog ad;
        // The array length equals the action count, so an empty list gives a dialog with a title
        // and no items.
        CharSequence[] items = new CharSequence[actions.size()];

        for (int i = 0; i < actions.size(); i++) {
            items[i] = ActionInflater.getLabel(context, actions.get(i));
        }

        ad = new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        consumable.consume(actions.get(which));
                    }
                })
                .setTitle(title)
                .create();

        ad.show();
    }
}
