/*
 * Prompts for one line of text under a given title, optionally prefilled, and passes the text to a
 * listener when OK is pressed; Cancel just closes the dialog. Every static showDialog overload
 * ends in the String version, which sets the listener and title and then shows the dialog with the
 * default text.
 */
package com.mivavan.filemanager.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.mivavan.filemanager.R;

public class InputDialog extends Dialog implements View.OnClickListener{

	private EditText mInputText;	
	private OnInputListener mListener;
	
	public static void showDialog(Context context, int titleId, OnInputListener listener){
		showDialog(context, titleId, listener, "");
	}
	
	public static void showDialog(Context context, int titleId, OnInputListener listener, int defaultValueId){
		showDialog(context, titleId, listener, context.getString(defaultValueId));
	}
	
	public static void showDialog(Context context, int titleId, OnInputListener listener, String defaultValue){
		InputDialog dialog = new InputDialog(context);
		dialog.setInputListener(listener);
		dialog.setTitle(titleId);
		// Calls show(String) rather than show() so the default text is in place before the dialog
		// appears.
		dialog.show(defaultValue);
	}
		
	private InputDialog(Context context) {		
		super(context);

		setContentView(R.layout.dialog_input);
		mInputText = (EditText) findViewById(R.id.edit_input);
		findViewById(R.id.btn_input_OK).setOnClickListener(this);
		findViewById(R.id.btn_input_cancel).setOnClickListener(this);
	}
	
	public void setInputListener(OnInputListener listener){
		mListener = listener;
	}
	
	/**
	 * A plain show() from outside starts the dialog with empty input.
	 */
	@Override
	public void show() {		
		show("");
	}

	public void show(String defaultValue) {
		mInputText.setText(defaultValue);
		// Puts the cursor after the prefilled text so typing appends to it; "abc" gives position
		// 3. defaultValue must be non-null because its length is read.
		mInputText.setSelection(defaultValue.length());
		super.show();
		mInputText.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_input_cancel) {
			dismiss();
		} else if (v.getId() == R.id.btn_input_OK) {
			// The listener must already be set; the text is passed through unchanged, including
			// when it is empty.
			mListener.onInput(mInputText.getText().toString());			
			dismiss();
		}
	}

	public static interface OnInputListener{
		void onInput(String input);
	}
}
