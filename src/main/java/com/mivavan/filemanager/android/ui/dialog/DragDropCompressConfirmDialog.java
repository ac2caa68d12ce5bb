/*
 * Confirms extracting dragged compressed entries into a destination. The dialog lists every source
 * path and the target path, and Extract dismisses it before reporting action_extract_direct to the
 * listener. setConfirmListener must be called before Extract is pressed, or the callback throws a
 * NullPointerException.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.IOnActionConfirmListener;

public class DragDropCompressConfirmDialog extends Dialog implements
		View.OnClickListener {

	private TextView mSrcFileText;
	private TextView mDesFileText;
	private IOnActionConfirmListener mListener;

	public DragDropCompressConfirmDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_dad_confirm_compress);
		setTitle(R.string.confirm);
		mSrcFileText = (TextView) findViewById(R.id.text_src_path);
		mDesFileText = (TextView) findViewById(R.id.text_dest_path);
		findViewById(R.id.btn_extract).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);	
	}
	
	
	public void setConfirmListener(IOnActionConfirmListener listener) {
		mListener = listener;
	}

	/**
	 * Paths are joined with newlines and no trailing separator, so sources a and b display as
	 * "a\nb".
	 */
	public void show(ExplorerEntry[] srcs, ExplorerEntry des) {
		StringBuilder srcPaths = new StringBuilder();
		boolean isFirst = true;
		for (ExplorerEntry src : srcs) {
			if (isFirst)
				isFirst = false;
			else
				srcPaths.append("\n");
			srcPaths.append(src.getPath());
		}
		mSrcFileText.setText(srcPaths.toString());
		mDesFileText.setText(des.getPath());
		super.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_extract) {
			// The dialog is dismissed before the callback so that any dialog the listener opens
			// does not sit under this one.
			dismiss();
			mListener.onAction(R.id.action_extract_direct);
		} else if (v.getId() == R.id.btn_cancel) {
			dismiss();
		}
	}

}
