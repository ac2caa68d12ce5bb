/*
 * Edits a file's Unix-style permissions with twelve checkboxes: setuid, setgid, sticky, and read,
 * write and execute for the user, group and others. show splits the file's permission string into
 * four digits and ticks the matching boxes. getInputPermission packs the boxes back into an int
 * whose decimal digits are those four groups. The listener receives that value only when OK is
 * pressed.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.mivavan.explorer.local.util.LocalServiceUtils;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;

public class PermissionDialog extends Dialog implements View.OnClickListener{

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
	
	private OnPermissionChangedListener mListener;
	
	public static interface OnPermissionChangedListener{
		void onPermissionChange(int newPermission);
	}
	
	public static void showDialog(Context context, ExplorerEntry file, final OnPermissionChangedListener listener) {
		PermissionDialog dialog = new PermissionDialog(context);
		dialog.show(file, listener);
	}
	
	private PermissionDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.dialog_permission_edit);
		
		mSuidCheck = (CheckBox) findViewById(R.id.check_suid);
		mSguidCheck = (CheckBox) findViewById(R.id.check_sgid);
		mStickyCheck = (CheckBox) findViewById(R.id.check_sticky);
		
		mUserReadChck = (CheckBox) findViewById(R.id.check_user_read);
		mUserWriteChck = (CheckBox) findViewById(R.id.check_user_write);
		mUserExcuteChck = (CheckBox) findViewById(R.id.check_user_excute);
		
		mGroupReadChck = (CheckBox) findViewById(R.id.check_group_read);
		mGroupWriteChck = (CheckBox) findViewById(R.id.check_group_write);
	 	mGroupExcuteChck = (CheckBox) findViewById(R.id.check_group_excute);

	 	mOtherReadChck = (CheckBox) findViewById(R.id.check_other_read);
	 	mOtherWriteChck = (CheckBox) findViewById(R.id.check_other_write);
	 	mOtherExcuteChck = (CheckBox) findViewById(R.id.check_other_excute);		
	 	
	 	findViewById(R.id.btn_ok).setOnClickListener(this);
	 	findViewById(R.id.btn_cancel).setOnClickListener(this);
	}
	
	private void show(ExplorerEntry file, final OnPermissionChangedListener listener){
		this.mListener = listener;
		
		// Parsing expects the first four characters to be digits in the order special, user,
		// group, other; "0755" gives special 0, user 7, group 5 and other 5.
		String permission = LocalServiceUtils.getPermissionHex(file.getPermission());
		
		int special = Integer.parseInt(permission.substring(0, 1));
		
		int user = Integer.parseInt(permission.substring(1, 2));
		int group = Integer.parseInt(permission.substring(2, 3));
		int other = Integer.parseInt(permission.substring(3, 4));
		
		// Each digit is tested by bits, with 4 for read, 2 for write and 1 for execute; a digit of
		// 5 (4+1) ticks read and execute but not write.
		mUserReadChck.setChecked((user & 0x4) > 0);
		mUserWriteChck.setChecked((user & 0x2) > 0);
		mUserExcuteChck.setChecked((user & 0x1) > 0);
		
		mGroupReadChck.setChecked((group & 0x4) > 0);
		mGroupWriteChck.setChecked((group & 0x2) > 0);
		mGroupExcuteChck.setChecked((group & 0x1) > 0);

		mOtherReadChck.setChecked((other & 0x4) > 0);
		mOtherWriteChck.setChecked((other & 0x2) > 0);
		mOtherExcuteChck.setChecked((other & 0x1) > 0);		
		
		// In the special digit, 4 marks setuid, 2 setgid and 1 sticky.
		mSuidCheck.setChecked((special & 0x4) > 0);
		mSguidCheck.setChecked((special & 0x2) > 0);
		mStickyCheck.setChecked((special & 0x1) > 0);
		 
		show();
	}
	
	// return integer 4-digit permission
	private int getInputPermission(){
		// Each group sums its bits into one digit from 0 to 7.
		int special = (mSuidCheck.isChecked() ? 0x4 : 0x0) + (mSguidCheck.isChecked() ? 0x2 : 0x0) + (mStickyCheck.isChecked() ? 0x1 : 0x0);
		int user = (mUserReadChck.isChecked() ? 0x4 : 0x0) + (mUserWriteChck.isChecked() ? 0x2 : 0x0) + (mUserExcuteChck.isChecked() ? 0x1 : 0x0);
		int group = (mGroupReadChck.isChecked() ? 0x4 : 0x0) + (mGroupWriteChck.isChecked() ? 0x2 : 0x0) + (mGroupExcuteChck.isChecked() ? 0x1 : 0x0);
		int other = (mOtherReadChck.isChecked() ? 0x4 : 0x0) + (mOtherWriteChck.isChecked() ? 0x2 : 0x0) + (mOtherExcuteChck.isChecked() ? 0x1 : 0x0);
		
		// Base-ten weights make the int read like octal notation. For example, rwx for the user,
		// r-x for group and others, and no special bits give 0 + 700 + 50 + 5 = 755, which is
		// decimal 755, not the octal value 493, so the receiver must treat it as digits.
		special *= 1000;
		user *= 100;
		group *= 10;
				
		return special + user + group + other;
	}

	@Override
	public void onClick(View v) {
		// Either button closes the dialog; the listener is called only for OK, and only when one
		// is set.
		this.dismiss();
		if(v.getId() == R.id.btn_ok && mListener != null){
			mListener.onPermissionChange(getInputPermission());
		}		
	}
}
