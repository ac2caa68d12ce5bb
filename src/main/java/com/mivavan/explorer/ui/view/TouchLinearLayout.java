package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A pane's root: a touch anywhere inside makes the pane the active one.
 */
public class TouchLinearLayout extends LinearLayout {
    public interface IOnActiveListener {
        /**
         * @return whether the pane's state changed
         */
        boolean onActiveChanged(boolean active);
    }

    private IOnActiveListener mOnActiveListener;

    public TouchLinearLayout(Context context) {
        super(context);
    }

    public TouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnActiveListener(IOnActiveListener listener) {
        mOnActiveListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The touch goes on to the children whether or not the pane was active already.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mOnActiveListener != null)
            mOnActiveListener.onActiveChanged(true);
        return super.onInterceptTouchEvent(ev);
    }
}
