/*
 * Wraps a text field and a clear button, and reports each edit of the field to an
 * IOnFilterListener as a query string. The button is visible only while the field holds text.
 * Pressing it empties the field, which reports an empty query.
 */
package com.mivavan.filemanager.android.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.mivavan.filemanager.R;

public class FilterView extends FrameLayout implements TextWatcher, View.OnClickListener {
    private EditText mFilterEdit;
    private View mClearFilterBtn;
    /**
     * When false, text changes still update the clear button but are not reported.
     */
    private boolean shouldReFilter = true;
    private IOnFilterListener mListener;

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListener = null;
        LayoutInflater.from(context).inflate(R.layout.view_filter, this);
        mFilterEdit = (EditText) findViewById(R.id.edit_filter);
        mClearFilterBtn = findViewById(R.id.btn_clear_filter);
        mFilterEdit.addTextChangedListener(this);
        mClearFilterBtn.setOnClickListener(this);
    }

    public void setFilterListener(IOnFilterListener listener) {
        this.mListener = listener;
    }

    /**
     * setText fires onTextChanged before returning, so the flag set here governs only that one
     * notification. Restoring it afterwards means clearFilter(false) silences just its own
     * clearing.
     */
    public void clearFilter(boolean refilter) {
        shouldReFilter = refilter;
        mFilterEdit.setText("");
        shouldReFilter = true;
    }

    @Override
    public void afterTextChanged(Editable arg0) {
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (shouldReFilter) {
            if (mListener != null) {
                mListener.onFilter(s.toString());
            }
        }
        // Runs whatever the flag, so the button always matches the field's content.
        mClearFilterBtn.setVisibility(s.length() > 0 ? VISIBLE : GONE);
    }

    public interface IOnFilterListener {
        public void onFilter(String query);
    }

    @Override
    public void onClick(View v) {
        mFilterEdit.setText("");
    }

    public void requestFilterFocus() {
        mFilterEdit.requestFocus();
    }
}
