package com.mivavan.explorer.core.util.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView.ScaleType;

/**
 * A fixed-size frame for icons of any size: the content is fitted inside (CENTER_INSIDE) or fills
 * and is cropped (CENTER_CROP), centred either way.
 */
public class SizedDrawable extends Drawable {
    private final int mWidth;
    private final int mHeight;
    private Drawable mDrawable;
    private ScaleType mScaleType = ScaleType.CENTER_INSIDE;

    public SizedDrawable(int width, int height) {
        mWidth = width;
        mHeight = height;
        setBounds(0, 0, width, height);
    }

    public SizedDrawable(Drawable drawable, int width, int height) {
        this(width, height);
        mDrawable = drawable;
    }

    public void setDrawable(Drawable drawable, ScaleType scaleType) {
        mDrawable = drawable;
        mScaleType = scaleType;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawable == null)
            return;
        Rect bounds = getBounds();
        int w = mDrawable.getIntrinsicWidth();
        int h = mDrawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            w = bounds.width();
            h = bounds.height();
        }
        float fit = Math.min((float) bounds.width() / w, (float) bounds.height() / h);
        float fill = Math.max((float) bounds.width() / w, (float) bounds.height() / h);
        float scale = mScaleType == ScaleType.CENTER_CROP ? fill : fit;
        int dw = Math.round(w * scale);
        int dh = Math.round(h * scale);
        int left = bounds.left + (bounds.width() - dw) / 2;
        int top = bounds.top + (bounds.height() - dh) / 2;
        canvas.save();
        canvas.clipRect(bounds);
        mDrawable.setBounds(left, top, left + dw, top + dh);
        mDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        if (mDrawable != null)
            mDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (mDrawable != null)
            mDrawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
