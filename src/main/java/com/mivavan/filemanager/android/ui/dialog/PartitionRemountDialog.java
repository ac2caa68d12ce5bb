/*
 * Lets the user choose read-only or read-write mode for the partition that holds a file. The
 * dialog title shows the partition's mount path, and the current mode is preselected. Picking an
 * item closes the dialog and reports that mode to the listener; nothing in this code performs the
 * remount.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mivavan.explorer.local.root.LinuxPartition;
import com.mivavan.explorer.local.root.LinuxPartition.LinuxPermission;
import com.mivavan.explorer.local.root.PartitionManager;
import com.mivavan.explorercore.fs.ExplorerEntry;

import java.util.ArrayList;

public class PartitionRemountDialog {
	public static interface OnModeChange{
		void onChanged(LinuxPermission newMode);
	}
	
	public static void showDialog(Context context, ExplorerEntry file, final OnModeChange listener){		
		ArrayList<LinuxPermission> availableModes = new ArrayList<LinuxPermission>();
		availableModes.add(LinuxPermission.READ_ONLY);
		availableModes.add(LinuxPermission.READ_WRITE);
		
		// The order here must match availableModes and the switch cases, where index 0 is
		// read-only and 1 is read-write.
		String[] modeName = {LinuxPermission.READ_ONLY.toString(), LinuxPermission.READ_WRITE.toString()};
		
		LinuxPartition partition = PartitionManager.getInstance().getPartition(file.getPath());
		
		LinuxPermission currentMode = partition.getPermission();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(partition.getMountPath());
		// If the current mode is not in the list, indexOf returns -1 and no item starts checked.
		builder.setSingleChoiceItems(modeName, availableModes.indexOf(currentMode), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking the item that is already checked still reports it to the listener.
				dialog.dismiss();
				switch (which) {
				case 0:
					listener.onChanged(LinuxPermission.READ_ONLY);
					break;
				case 1:
					listener.onChanged(LinuxPermission.READ_WRITE);
					break;
				}
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
