package com.mivavan.explorer.ui.gesture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The shadow that follows the pointer during a gesture, drawn half transparent and centred on it.
 */
public class GestureTempView {
    private final Bitmap mShadow;
    private final Paint mPaint = new Paint();
    private int mX;
    private int mY;

    GestureTempView(Bitmap shadow, int x, int y) {
        mShadow = shadow;
        mPaint.setAlpha(160);
        moveTo(x, y);
    }

    void moveTo(int x, int y) {
        mX = x;
        mY = y;
    }

    /**
     * @param left the screen x of the canvas' origin
     * @param top  the screen y of the canvas' origin
     */
    public void draw(Canvas canvas, int left, int top) {
        if (mShadow != null)
            canvas.drawBitmap(mShadow, mX - left - mShadow.getWidth() / 2f, mY - top - mShadow.getHeight() / 2f, mPaint);
    }
}
