/*
 * Wraps one PopupWindow for subclasses that build the content view and place the popup themselves.
 * The constructor installs a touch interceptor that closes the window on outside touches.
 * setContentView and setBackgroundDrawable store values that preShow later applies. A subclass
 * must call preShow before showing mWindow, because preShow throws when no content view was set
 * and it turns on the outside-touch delivery that the interceptor relies on.
 */
package com.mivavan.explorer.ui.view.actionpanel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: a focusable PopupWindow that closes on a touch outside it.
 */
public class PopupWindows {
    protected Context mContext;
    protected PopupWindow mWindow;
    protected WindowManager mWindowManager;
    private View mRootView;
    private Drawable mBackground;

    public PopupWindows(Context context) {
        mContext = context;
        mWindow = new PopupWindow(context);
        mWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE reaches the interceptor only because preShow makes the window
                // outside-touchable; returning true consumes it, while returning false lets every
                // inside touch reach the content.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Call before showing: sets the content and the window's behaviour.
     */
    protected void preShow() {
        if (mRootView == null)
            throw new IllegalStateException("setContentView was not called");
        // When the caller has set no background, a transparent colour (0) is used.
        mWindow.setBackgroundDrawable(mBackground != null ? mBackground : new ColorDrawable(0));
        mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setTouchable(true);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setContentView(mRootView);
    }

    public void setBackgroundDrawable(Drawable background) {
        mBackground = background;
    }

    public void setContentView(View root) {
        mRootView = root;
        mWindow.setContentView(root);
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
