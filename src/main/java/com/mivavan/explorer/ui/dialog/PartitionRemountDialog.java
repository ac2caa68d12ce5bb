/*
 * Lets the user pick read-only or read-write for the partition that holds an entry's path,
 * pre-selecting the partition's current permission and passing the chosen LinuxPermission to a
 * Consumable.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.root.LinuxPartition;
import com.mivavan.explorer.core.fs.local.root.LinuxPartition.LinuxPermission;
import com.mivavan.explorer.core.fs.local.root.PartitionManager;
import com.mivavan.explorer.core.util.Consumable;

import java.util.ArrayList;
import java.util.List;

public class PartitionRemountDialog {
	public static void showDialog(Context context, ExplorerEntry entry, final Consumable consumable) {
		List<LinuxPartition.LinuxPermission> permissionList = new ArrayList<LinuxPartition.LinuxPermission>();
		permissionList.add(LinuxPartition.LinuxPermission.READ_ONLY);
		permissionList.add(LinuxPartition.LinuxPermission.READ_WRITE);

		// The labels must stay in the same order as permissionList and the case numbers below,
		// since a list index is the only link between them.
		String[] permissions = new String[] { LinuxPartition.LinuxPermission.READ_ONLY.toString(), LinuxPartition.LinuxPermission.READ_WRITE.toString() };
		LinuxPartition partition = PartitionManager.getInstance().getPartition(entry.getPath());

		LinuxPartition.LinuxPermission permission = partition.getPermission();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(partition.getMountPath());
		// If the current permission is at neither list position, indexOf gives -1 and no item
		// starts checked.
		builder.setSingleChoiceItems(permissions, permissionList.indexOf(permission), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog closes on the first tap, even when the choice equals the current
				// permission.
				dialog.dismiss();
				switch (which) {
				case 0:
					consumable.consume(LinuxPartition.LinuxPermission.READ_ONLY);
					break;
				case 1:
					consumable.consume(LinuxPartition.LinuxPermission.READ_WRITE);
					break;
				}
			}
		});
		builder.create().show();
	}

}
