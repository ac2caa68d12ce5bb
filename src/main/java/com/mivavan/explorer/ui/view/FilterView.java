/*
 * Wraps a text field with a clear button and delays filtering until typing pauses. Each text
 * change restarts a 350 ms timer. When the timer fires, the current text is passed to the listener
 * and the clear button is shown only when there is text. setText can keep one programmatic change
 * from reaching the listener.
 */
package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.utils.ResourceHelper;

public class FilterView extends FrameLayout implements TextWatcher,
		View.OnClickListener {

	/**
	 * Read in onTextChanged at the moment a message is queued. That call runs synchronously inside
	 * setText, so the value setText sets around its edit applies to exactly that change.
	 */
	boolean shouldReFilter = true;

	EditText mFilterEdit;
	View mClearFilterBtn;
	Consumable mListener = null;

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);

		ResourceHelper.getInflater(context).inflate(R.layout.view_filter, this);
		mFilterEdit = (EditText) findViewById(R.id.edit_filter);
		mClearFilterBtn = findViewById(R.id.btn_clear_filter);

		mFilterEdit.addTextChangedListener(this);
		mClearFilterBtn.setOnClickListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		enqueueFilter();
	}

	// debounce: filter only after typing pauses
	private void enqueueFilter() {
		// Dropping the pending message means that only the last change in a burst fires; for
		// example, three keystrokes 100 ms apart produce one filter call 350 ms after the third.
		mHandler.removeMessages(1678);
		// The flag is copied into arg1 now, because setText has already reset it to true by the
		// time the message is handled.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(1678, shouldReFilter ? 1 : 0, 0), 350);
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1678) {
				String filter = mFilterEdit.getText().toString();
				// When re-filtering was switched off for this text change, the listener is skipped,
				// but the clear button still tracks the text.
				if (msg.arg1 == 1 && mListener != null)
					mListener.consume(filter);
				mClearFilterBtn.setVisibility(TextUtils.isEmpty(filter) ? View.INVISIBLE
						: View.VISIBLE);
			}
		};
	};

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onClick(View v) {
		// Clearing the text goes through onTextChanged, so the empty filter is also sent after the
		// delay.
		mFilterEdit.setText("");
	}

	public void setFilterListener(Consumable listener) {
		mListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mFilterEdit.setEnabled(enabled);
		mClearFilterBtn.setEnabled(enabled);
	}
	
	/**
	 * When re is false, the listener skips this change, but the clear button still updates.
	 */
	public void setText(String search, boolean re) {
		shouldReFilter = re;
		mFilterEdit.setText(search);
		shouldReFilter = true;
	}
}
