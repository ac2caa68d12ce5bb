package com.mivavan.explorer.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A drawer indicator: the icon slides sideways by a share of its width as the drawer opens
 * (offset 0 closed, 1 open), to the left, or to the right when reversed.
 */
public class SlideDrawable extends Drawable {
    private final Drawable mWrapped;
    private final boolean mReverse;
    private float mOffset;
    private float mOffsetBy;

    public SlideDrawable(Drawable wrapped) {
        this(wrapped, false);
    }

    public SlideDrawable(Drawable wrapped, boolean reverse) {
        mWrapped = wrapped;
        mReverse = reverse;
    }

    /**
     * The share of the width the icon moves when fully open.
     */
    public void setOffsetBy(float offsetBy) {
        mOffsetBy = offsetBy;
        invalidateSelf();
    }

    public void setOffset(float offset) {
        mOffset = offset;
        invalidateSelf();
    }

    public float getOffset() {
        return mOffset;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mWrapped.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        float shift = getBounds().width() * mOffsetBy * mOffset;
        canvas.save();
        canvas.translate(mReverse ? shift : -shift, 0);
        mWrapped.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return mWrapped.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mWrapped.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mWrapped.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mWrapped.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
