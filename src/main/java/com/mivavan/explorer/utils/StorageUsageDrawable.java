/*
 * Draws a dark gray background with a bar whose width and color follow the used fraction of
 * storage.
 */
package com.mivavan.explorer.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

public class StorageUsageDrawable extends ColorDrawable {

    private float usedPercent = 0.f;
    private Paint usedPaint = null;

    public StorageUsageDrawable(long total, long used) {
        super(Color.DKGRAY);
        // Fraction of total in use; for example, used 30 and total 120 give 0.25.
        usedPercent = (float) used / (float) total;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Rect bounds = getBounds();

        // The paint is built once on first draw, and the fraction never changes after
        // construction, so the color stays the same. For example, 0.25 gives red 63 and green 191,
        // so fuller storage shifts the bar from green toward red.
        if (usedPaint == null) {
            usedPaint = new Paint();
            int percentRed = (int) (usedPercent * 255);
            int percentGreen = (int) ((1 - usedPercent) * 255);
            int resultColor = Color.rgb(percentRed, percentGreen, 0);
            usedPaint.setColor(resultColor);
        }

        // The bar ends at bounds.left plus the width times the fraction, e.g. left 0, width 200 and
        // fraction 0.25 end at x=50.
        canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width() * usedPercent, bounds.bottom, usedPaint);
    }

}
