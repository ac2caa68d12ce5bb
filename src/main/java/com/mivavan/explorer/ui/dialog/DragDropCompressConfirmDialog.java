/*
 * Confirmation dialog for compressing dragged entries. show lists the source paths and the
 * destination. Pressing extract dismisses the dialog and reports action_extract_direct to the
 * listener, while cancel only dismisses.
 */
package com.mivavan.explorer.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.IOnActionConfirmListener;
import com.mivavan.explorer.core.fs.ExplorerEntry;

public class DragDropCompressConfirmDialog extends BaseDialog implements
		View.OnClickListener {

	private IOnActionConfirmListener mListener;
	private TextView mSrcFileText;
	private TextView mDesFileText;

	public DragDropCompressConfirmDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(inflateDialog(R.layout.dialog_dad_confirm_compress));
		getWindow().setLayout(
				context.getResources().getDimensionPixelSize(
						R.dimen.dialog_width), LayoutParams.WRAP_CONTENT);
		mSrcFileText = find(R.id.text_src_path);
		mDesFileText = find(R.id.text_dest_path);
		findViewById(R.id.btn_extract).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	/**
	 * Must be set before the extract button is pressed, since onClick calls the listener without a
	 * null check.
	 */
	public void setConfirmListener(IOnActionConfirmListener listener) {
		mListener = listener;
	}

	public void show(ExplorerEntry[] src, ExplorerEntry des) {
		// Paths are joined with newlines and no trailing one: sources a and b show as a, a line
		// break, then b; an empty array gives empty text.
		StringBuilder sb = new StringBuilder();
		boolean isFirst = true;
		for (ExplorerEntry f : src) {
			if (isFirst) {
				isFirst = false;
			} else {
				sb.append("\n");
			}
			sb.append(f.getPath());
		}
		mSrcFileText.setText(sb.toString());
		mDesFileText.setText(des.getPath());
		super.show();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_extract) {
			// Dismissing first means the dialog is already closed while the listener handles the
			// action.
			dismiss();
			mListener.onAction(R.id.action_extract_direct);
		} else if (view.getId() == R.id.btn_cancel) {
			dismiss();
		}
	}

}
