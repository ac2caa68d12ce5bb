package com.mivavan.explorer.ui.gesture;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.mivavan.explorer.ui.gesture.listener.GestureListener;

import java.util.ArrayList;

/**
 * Runs one gesture at a time: follows the pointer the root layout reports, finds the droppable
 * target under it, and tells the target and the listener where the gesture goes and where it ends.
 */
public class BaseGestureObserver {
    protected final Context mContext;
    protected final ArrayList<GestureTarget> mDroppables = new ArrayList<GestureTarget>();
    protected GestureListener mGestureListener;
    protected boolean mCustomShadow;

    private View mSourceView;
    private GestureSource mSource;
    private GestureArgs mArgs;
    private GestureTempView mTempView;
    private GestureTarget mCurrentTarget;
    private int mX;
    private int mY;

    public BaseGestureObserver(Context context) {
        mContext = context;
    }

    public boolean isGesturing() {
        return mSource != null;
    }

    public GestureTempView getTempView() {
        return mTempView;
    }

    /**
     * Starts from the last pointer position reported; a gesture already running is cancelled.
     */
    public void startGesture(View sourceView, GestureSource source, GestureArgs args) {
        cancelGesture();
        mSourceView = sourceView;
        mSource = source;
        mArgs = args;
        mTempView = new GestureTempView(mCustomShadow ? source.genGestureShadow() : GestureUtils.getDrawingCache(sourceView), mX, mY);
        if (mGestureListener != null)
            mGestureListener.onGestureStart(source, mX, mY, args);
    }

    /**
     * The pointer's screen position, reported by the root layout whether or not a gesture runs.
     */
    public void onPointer(int x, int y) {
        mX = x;
        mY = y;
        if (!isGesturing())
            return;
        mTempView.moveTo(x, y);
        GestureTarget target = findTarget(x, y);
        if (target != mCurrentTarget) {
            if (mCurrentTarget != null)
                call(mCurrentTarget, 'x');
            mCurrentTarget = target;
            if (target != null)
                call(target, 'e');
        } else if (target != null) {
            call(target, 'o');
        }
    }

    /**
     * Ends the gesture on the target under the pointer, if any.
     */
    public void onRelease(int x, int y) {
        onPointer(x, y);
        if (!isGesturing())
            return;
        GestureTarget target = mCurrentTarget;
        GestureSource source = mSource;
        if (target != null) {
            call(target, 'c');
            if (mGestureListener != null)
                mGestureListener.onGestureExcute(source, x, y, mArgs, target);
        }
        finish(target);
    }

    public void cancelGesture() {
        if (!isGesturing())
            return;
        if (mCurrentTarget != null)
            call(mCurrentTarget, 'x');
        finish(null);
    }

    private void finish(GestureTarget target) {
        GestureSource source = mSource;
        View sourceView = mSourceView;
        mSource = null;
        mSourceView = null;
        mArgs = null;
        mTempView = null;
        mCurrentTarget = null;
        source.onGestureCompleted(target, sourceView, false);
        if (mGestureListener != null)
            mGestureListener.onGestureEnd(source);
    }

    private GestureTarget findTarget(int x, int y) {
        Rect rect = new Rect();
        int[] location = new int[2];
        for (int i = mDroppables.size() - 1; i >= 0; i--) {
            GestureTarget target = mDroppables.get(i);
            if (!(target instanceof View) || !target.acceptGesture())
                continue;
            View view = (View) target;
            view.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            if (rect.contains(x, y) && target.acceptGesture(mSource, x - location[0], y - location[1], location[0], location[1], mTempView, mArgs))
                return target;
        }
        return null;
    }

    /**
     * Calls enter (e), over (o), exit (x) or excute (c) on the target with the pointer's place
     * inside it and the target's offset on screen.
     */
    private void call(GestureTarget target, char what) {
        int[] location = new int[2];
        if (target instanceof View)
            ((View) target).getLocationOnScreen(location);
        int x = mX - location[0];
        int y = mY - location[1];
        switch (what) {
            case 'e':
                target.onEnter(mSource, x, y, location[0], location[1], mTempView, mArgs);
                break;
            case 'o':
                target.onOver(mSource, x, y, location[0], location[1], mTempView, mArgs);
                break;
            case 'x':
                target.onExit(mSource, x, y, location[0], location[1], mTempView, mArgs);
                break;
            default:
                target.onExcute(mSource, x, y, location[0], location[1], mTempView, mArgs);
                break;
        }
    }
}
