package com.mivavan.explorer.ui.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.mivavan.explorer.ui.gesture.dragdrop.DragDropObverser;

/**
 * The screen's root: reports the pointer to the observer, takes the touch stream over while a
 * gesture runs, and draws the gesture's shadow above its children.
 */
public class GestureRootLinearLayout extends LinearLayout {
    private DragDropObverser mObverser;
    private final int[] mLocation = new int[2];

    public GestureRootLinearLayout(Context context) {
        super(context);
    }

    public GestureRootLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureObverser(DragDropObverser obverser) {
        mObverser = obverser;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mObverser != null) {
            mObverser.onPointer((int) ev.getRawX(), (int) ev.getRawY());
            if (mObverser.isGesturing()) {
                // The event that is taken over never reaches onTouchEvent: a lift with no move
                // before it ends the gesture here.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP)
                    onTouchEvent(ev);
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mObverser == null || !mObverser.isGesturing())
            return super.onTouchEvent(ev);
        int x = (int) ev.getRawX();
        int y = (int) ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                mObverser.onRelease(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                mObverser.cancelGesture();
                break;
            default:
                mObverser.onPointer(x, y);
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        GestureTempView temp = mObverser != null ? mObverser.getTempView() : null;
        if (temp != null) {
            getLocationOnScreen(mLocation);
            temp.draw(canvas, mLocation[0], mLocation[1]);
        }
    }
}
