/*
 * Shows startup tips taken from the app_tips string array. showTip returns early unless the
 * startup-tips preference is on and a random draw passes. It then shows one random tip with a
 * don't-show-again checkbox. Either button saves that checkbox into the preference, and the
 * show-all button goes on to showAllTips, which lists every tip.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;

public class TipDialog {

	public static void showTip(final Context context) {
		if (!ExplorerPreference.getInstance().showStartUpTips()) {
			return;
		}
		
		// Only show a tip about half of the time
		if (Math.random() >= 0.5) {
			return;
		}
		
		DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Runs for both buttons before the switch. A checked box stores false, which turns
				// off later startup tips, and an unchecked box stores true. Closing the dialog by
				// touching outside does not call this listener, so the preference stays as it was.
				ExplorerPreference.getInstance().setShowStartUpTips(!((CheckBox)((AlertDialog)dialog).findViewById(R.id.check_box)).isChecked());
				
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					dialog.dismiss();
					// The first dialog is dismissed before the full list opens, so the two are
					// never stacked.
					showAllTips(context);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
				default:
					dialog.dismiss();
					break;
				}
			}
		};
		
		// Given to the builder as the dialog's view, which is how the listener's findViewById on
		// the dialog reaches check_box.
		View v = LayoutInflater.from(context).inflate(R.layout.layout_message_and_check, null);
		((TextView)v.findViewById(R.id.text_msg)).setText(getRandomTip(context));
		((CheckBox)v.findViewById(R.id.check_box)).setText(R.string.dont_show_again);
		
		// Both buttons share one listener, which branches on which.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.do_you_know).setView(v).setPositiveButton(R.string.show_all_tips, onclick).setNegativeButton(R.string.ok, onclick).create();
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	public static void showAllTips(final Context context) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.list_item_single_text, R.id.list_item_text, context.getResources().getStringArray(R.array.app_tips));
		DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
				case DialogInterface.BUTTON_POSITIVE:
				default:
					dialog.dismiss();
					break;
				}
				
			}
		};
		
		// Passing a null item listener makes the tips a read-only list, which closes through OK or
		// a touch outside.
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.do_you_know).setAdapter(adapter, null).setPositiveButton(R.string.ok, onclick).create();
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	public static String getRandomTip(Context context) {
		String [] tips  = context.getResources().getStringArray(R.array.app_tips);
		
		// Math.random is in [0, 1), so i runs from 0 to length minus 1. For example, 10 tips and a
		// draw of 0.37 give i = 3. The array needs at least one tip.
		int i = (int) (Math.random() * tips.length);
		return tips[i];
	}
	
}
