/*
 * Shows a dialog with one text field and passes the entered string to a Consumable when OK is
 * pressed; the overloads differ only in where the initial text comes from: an empty string, a
 * string resource or a given string.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.utils.ResourceHelper;

public class InputDialog {

	public static void showDialog(Context context, int title, final Consumable listener) {
		showDialog(context, title, listener, "");
	}

	public static void showDialog(Context context, int title, final Consumable listener, int string) {
		showDialog(context, title, listener, context.getString(string));
	}

	public static void showDialog(Context context, int title, final Consumable listener, String initialText) {
		View v = ResourceHelper.getInflater(context).inflate(R.layout.dialog_input, null);
		final EditText editText = (EditText) v.findViewById(R.id.edit_input);
		editText.setText(initialText);
		// Selecting the whole initial text lets typing replace it at once.
		editText.setSelection(0, initialText.length());
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		ad.setView(v);
		ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.consume(editText.getText().toString());
			}
		});
		// Cancel has no listener, so it just closes the dialog and the Consumable is never called.
		ad.setNegativeButton(android.R.string.cancel, null);
		ad.setTitle(title);
		ad.show();
	}
}
