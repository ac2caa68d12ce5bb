/*
 * Shows the Unix mode bits of an entry as twelve check boxes and, on OK, hands the edited mode to
 * a Consumable as an int. load splits the four-character string from
 * LocalServiceUtils.getPermissionHex into special, user, group and other digits and sets each box
 * from that digit's 4, 2 and 1 bits; getInputPermission rebuilds the same four digits from the
 * boxes. The permission is read through a NativeFileEntry built from the entry's path.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.NativeFileEntry;
import com.mivavan.explorer.core.fs.local.utils.LocalServiceUtils;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.utils.ResourceHelper;

import java.io.IOException;

public class PermissionDialog {

	private CheckBox mSuidCheck;
	private CheckBox mSguidCheck;
	private CheckBox mStickyCheck;

	private CheckBox mUserReadChck;
	private CheckBox mUserWriteChck;
	private CheckBox mUserExcuteChck;

	private CheckBox mGroupReadChck;
	private CheckBox mGroupWriteChck;
	private CheckBox mGroupExcuteChck;

	private CheckBox mOtherReadChck;
	private CheckBox mOtherWriteChck;
	private CheckBox mOtherExcuteChck;

	/**
	 * Only looks up the boxes; their states come from load, which must run before the dialog is
	 * used.
	 */
	private PermissionDialog(View v) {
		mSuidCheck = (CheckBox) v.findViewById(R.id.check_suid);
		mSguidCheck = (CheckBox) v.findViewById(R.id.check_sgid);
		mStickyCheck = (CheckBox) v.findViewById(R.id.check_sticky);

		mUserReadChck = (CheckBox) v.findViewById(R.id.check_user_read);
		mUserWriteChck = (CheckBox) v.findViewById(R.id.check_user_write);
		mUserExcuteChck = (CheckBox) v.findViewById(R.id.check_user_excute);

		mGroupReadChck = (CheckBox) v.findViewById(R.id.check_group_read);
		mGroupWriteChck = (CheckBox) v.findViewById(R.id.check_group_write);
		mGroupExcuteChck = (CheckBox) v.findViewById(R.id.check_group_excute);

		mOtherReadChck = (CheckBox) v.findViewById(R.id.check_other_read);
		mOtherWriteChck = (CheckBox) v.findViewById(R.id.check_other_write);
		mOtherExcuteChck = (CheckBox) v.findViewById(R.id.check_other_excute);

	}

	// Octal digits written as a decimal number, e.g. 0755 -> 755
	final int getInputPermission() {
		int a = 0;
		int b = 0;
		int c = 0;
		int d = 0;
		a += mSuidCheck.isChecked() ? 4 : 0;
		a += mSguidCheck.isChecked() ? 2 : 0;
		a += mStickyCheck.isChecked() ? 1 : 0;

		b += mUserReadChck.isChecked() ? 4 : 0;
		b += mUserWriteChck.isChecked() ? 2 : 0;
		b += mUserExcuteChck.isChecked() ? 1 : 0;

		c += mGroupReadChck.isChecked() ? 4 : 0;
		c += mGroupWriteChck.isChecked() ? 2 : 0;
		c += mGroupExcuteChck.isChecked() ? 1 : 0;

		d += mOtherReadChck.isChecked() ? 4 : 0;
		d += mOtherWriteChck.isChecked() ? 2 : 0;
		d += mOtherExcuteChck.isChecked() ? 1 : 0;

		// Each digit is 0 to 7, so the decimal places never carry; setuid plus user rwx, group r-x
		// and other r-x gives a=4, b=7, c=5, d=5 and returns 4755.
		return a * 1000 + b * 100 + c * 10 + d;
	}

	private void load(ExplorerEntry entry) {
		String permission = LocalServiceUtils.getPermissionHex(entry.getPermission());
		// Each character is parsed as one decimal digit; "0755" gives special 0, user 7, group 5
		// and other 5, so the user gets all three boxes while group and other get read and
		// execute.
		int special = Integer.parseInt(permission.substring(0, 1));
		int user = Integer.parseInt(permission.substring(1, 2));
		int group = Integer.parseInt(permission.substring(2, 3));
		int other = Integer.parseInt(permission.substring(3, 4));

		mUserReadChck.setChecked((user & 4) > 0);
		mUserWriteChck.setChecked((user & 2) > 0);
		mUserExcuteChck.setChecked((user & 1) > 0);

		mGroupReadChck.setChecked((group & 4) > 0);
		mGroupWriteChck.setChecked((group & 2) > 0);
		mGroupExcuteChck.setChecked((group & 1) > 0);

		mOtherReadChck.setChecked((other & 4) > 0);
		mOtherWriteChck.setChecked((other & 2) > 0);
		mOtherExcuteChck.setChecked((other & 1) > 0);

		// The special digit uses the same masks, with 4 for setuid, 2 for setgid and 1 for sticky,
		// matching the weights in getInputPermission.
		mSuidCheck.setChecked((special & 4) > 0);
		mSguidCheck.setChecked((special & 2) > 0);
		mStickyCheck.setChecked((special & 1) > 0);
	}

	public static void showDialog(Context context, ExplorerEntry entry, final Consumable consumable) {
		try {

			View v = ResourceHelper.getInflater(context).inflate(R.layout.dialog_permission_edit, null);

			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle(entry.getName());
			ad.setView(v);

			final PermissionDialog dialog = new PermissionDialog(v);
			NativeFileEntry fileEntry = new NativeFileEntry(entry.getPath());
			dialog.load(fileEntry);
			ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// The value is read when OK is pressed, so it reflects the boxes as the user
					// left them.
					consumable.consume(dialog.getInputPermission());

				}
			});
			ad.setNegativeButton(android.R.string.cancel, null);
			ad.show();
		} catch (IOException e) {
			// the dialog is not shown when the entry can't be read
			Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}
}
