/*
 * Asks how a drag-and-drop should be applied: copy, move or zip. Each choice dismisses the dialog
 * and then reports the matching direct action id to the listener. Instances are created only
 * through showDialog, which sets the listener before showing.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mivavan.explorer.local.compressed.CompressedEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.IOnActionConfirmListener;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.ProtocolType;

public class DragDropConfirmDialog extends Dialog implements View.OnClickListener {

	private TextView mSrcFileText;
	private TextView mDesFileText;
	private IOnActionConfirmListener mListener;
	
	public static void showDialog(Context context, IOnActionConfirmListener listener, ExplorerEntry[] srcs,
			ExplorerEntry des) {
		DragDropConfirmDialog dialog = new DragDropConfirmDialog(context);
		dialog.setConfirmListener(listener);
		dialog.show(srcs, des);
	}
	
	
	private DragDropConfirmDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_dad_confirm);
		setTitle(R.string.confirm);
		mSrcFileText = (TextView) findViewById(R.id.text_src_path);
		mDesFileText = (TextView) findViewById(R.id.text_dest_path);
		findViewById(R.id.btn_copy).setOnClickListener(this);
		findViewById(R.id.btn_move).setOnClickListener(this);
		findViewById(R.id.btn_zip).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}
	
	private void setConfirmListener(IOnActionConfirmListener listener) {
		mListener = listener;
	}

	private void show(ExplorerEntry[] srcs, ExplorerEntry des) {
		StringBuilder srcPaths = new StringBuilder();
		boolean isFirst = true;
		// This flag is set if any source is remote, and it is later used to withhold zipping.
		boolean hasRemoteEntry = false;
		for (ExplorerEntry src : srcs) {
			if (isFirst)
				isFirst = false;
			else
				srcPaths.append("\n");
			// MIVAVAN entries are shown by name, and all others by their full path, one per line.
			if (src.getProtocolType() == ProtocolType.MIVAVAN)
				srcPaths.append(src.getName());
			else 
				srcPaths.append(src.getPath());
			if (src instanceof RemoteEntry)
				hasRemoteEntry = true;
		}
		mSrcFileText.setText(srcPaths.toString());
		mDesFileText.setText(des.getPath());
		// Zip stays visible only for a plain local, non-compressed destination with no remote
		// source. A local folder receiving local files keeps it, while one remote source hides it.
		// Each showDialog builds a new instance, so the hidden state never needs resetting.
		if (!(des instanceof LocalEntry) || des instanceof CompressedEntry || hasRemoteEntry)
			findViewById(R.id.btn_zip).setVisibility(View.GONE);
		super.show();
	}

	@Override
	public void onClick(View v) {
		// Every button dismisses first, and only the three action buttons notify the listener, so
		// Cancel produces no callback.
		if (v.getId() == R.id.btn_copy) {
			dismiss();
			mListener.onAction(R.id.action_copy_direct);
		} else if (v.getId() == R.id.btn_move) {
			dismiss();
			mListener.onAction(R.id.action_cut_direct);
		} else if (v.getId() == R.id.btn_zip) {
			dismiss();
			mListener.onAction(R.id.action_zip_direct);
		} else if (v.getId() == R.id.btn_cancel) {
			dismiss();
		}
	}

}
