/*
 * Before a file is opened, asks the user whether to fetch a required library from the app market,
 * open the file anyway, or cancel. If the user earlier ticked the don't-show box, the file opens
 * directly with no prompt. The box's state is saved whenever any of the three buttons is pressed,
 * and that saved value decides later calls.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.common.utils.Intents;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.ExternalLibaryManager;

import java.io.IOException;

public class LibraryRequiredDialog {

	public static void showDialog(final Context context, final ExplorerEntry file){
		
		if(ExplorerPreference.getInstance().notShowLibRequire()){
			excuteFile(file, context);
		}else{
			
			DialogInterface.OnClickListener onclick = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CheckBox dontShowCkBox = (CheckBox) ((AlertDialog)dialog).findViewById(R.id.check_box);
					// This runs before the switch, so the box is saved for every button, Cancel
					// included; closing by an outside touch never reaches here and saves nothing.
					ExplorerPreference.getInstance().setNotShowLibRequire(dontShowCkBox.isChecked());
					
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						// ExternalLibaryManager derives the market link from the file being
						// opened.
						String link = ExternalLibaryManager.getInstance(context).getMarketLink(file);						
						Intents.startMarketAppActivity(context, link);
						break;
					case DialogInterface.BUTTON_NEUTRAL:
						dialog.dismiss();
						excuteFile(file, context);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						break;
					}
				}
			};
			
			// No parent is passed because the AlertDialog provides its own container through
			// setView.
			View view = LayoutInflater.from(context).inflate(R.layout.layout_message_and_check, null);
			((TextView) view.findViewById(R.id.text_msg)).setText(R.string.lib_required_msg);
			((CheckBox) view.findViewById(R.id.check_box)).setText(R.string.dont_show_again);
			
			AlertDialog alert = new AlertDialog.Builder(context)
			.setTitle(R.string.lib_required)
			.setView(view)
			.setPositiveButton(R.string.download_from_market, onclick)
			.setNeutralButton(R.string.open_with, onclick)
			.setNegativeButton(R.string.cancel, onclick)
			.create();
			alert.setCanceledOnTouchOutside(true);
			alert.show();
		}
		
	}
	
	/**
	 * An IOException is printed and shown to the user, and the caller gets no signal of the failure.
	 */
	private static void excuteFile(ExplorerEntry file, Context context){
		try {
			file.excute(context);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
}
