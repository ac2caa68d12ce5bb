package com.mivavan.explorer.core.util.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Wraps a drawable and fades it in once after startTransition; otherwise it draws the drawable as
 * is. setAlpha and setColorFilter on this wrapper are ignored.
 */
public class SingleTransitionDrawable extends Drawable {
    private final Drawable mDrawable;

    /**
     * The alpha at the start of the transition.
     */
    private int mFrom;

    /**
     * The alpha at the end of the transition.
     */
    private int mTo;

    /**
     * The duration of the transition, in milliseconds.
     */
    private int mDuration;

    private int mAlpha = 0;

    private int mTransitionState = STATE_FINISHED;
    /**
     * The state value indicating we are ready to begin a transition. The start
     * time is taken on the next call to {@link #draw(android.graphics.Canvas)}.
     */
    private static final int STATE_STARTING = 0;
    /**
     * The state value indicating we have started drawing and are fading the
     * drawable in toward the end alpha.
     */
    private static final int STATE_RUNNING = 1;

    /**
     * The state value indicating we are not in a transition. This is the
     * default value and what we return to when the animation completes. The
     * drawable is then drawn at full alpha.
     */
    private static final int STATE_FINISHED = 2;
    /**
     * The time in milliseconds when the transition started.
     */
    private long mStartTimeMillis;

    public SingleTransitionDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        boolean done = true;
        final Drawable drawable = mDrawable;

        switch (mTransitionState) {
            case STATE_STARTING:
                // The clock starts on the first draw, not in startTransition, so a delay before
                // drawing does not shorten the fade. This first frame is drawn at alpha 0.
                mStartTimeMillis = SystemClock.uptimeMillis();
                done = false;
                mTransitionState = STATE_RUNNING;
                break;

            case STATE_RUNNING:
                if (mStartTimeMillis >= 0) {
                    // Elapsed fraction, capped at 1. For example, 150 ms into a 300 ms fade gives
                    // 0.5, so alpha is 0 + 0.5 * 255 = 127.
                    float normalized = (float) (SystemClock.uptimeMillis() - mStartTimeMillis)
                            / mDuration;
                    done = normalized >= 1.0f;
                    normalized = Math.min(normalized, 1.0f);

                    mAlpha = (int) (mFrom + (normalized * (mTo - mFrom)));
                }

                // The alpha set on the wrapped drawable stays after the fade, so it is put back to
                // opaque.
                if (done) {
                    // transition complete: restore full opacity
                    drawable.setAlpha(0xFF);
                    mTransitionState = STATE_FINISHED;
                }

                break;
        }

        if (done) {
            drawable.draw(canvas);
        } else {
            // draw with the current transition alpha
            drawable.setAlpha(mAlpha);

            drawable.draw(canvas);

            // keep going
            invalidateSelf();
        }

    }

    @Override
    public int getIntrinsicHeight() {
        return mDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return mDrawable.getIntrinsicWidth();
    }

    @Override
    public int getMinimumHeight() {
        return mDrawable.getMinimumHeight();
    }

    @Override
    public int getMinimumWidth() {
        return mDrawable.getMinimumWidth();
    }

    @Override
    public int getOpacity() {
        // The wrapped drawable is partly transparent during the fade.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mDrawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        // unsupported
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // unsupported
    }

    /**
     * Begins fading the wrapped drawable in from transparent to opaque.
     *
     * @param durationMillis The length of the transition in milliseconds
     */
    public void startTransition(int durationMillis) {
        mFrom = 0;
        mTo = 255;
        mAlpha = 0;
        mDuration = durationMillis;

        // activate the animation
        mTransitionState = STATE_STARTING;
        // The next draw sees STATE_STARTING and takes the start time.
        invalidateSelf();
    }

}
