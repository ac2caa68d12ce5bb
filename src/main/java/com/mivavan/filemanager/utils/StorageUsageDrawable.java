/*
 * Draws a grey background and, over it, a bar from the left whose width is the used share of
 * total. The bar is coloured from green when nearly empty to red when nearly full, with a vertical
 * gradient from a darker shade.
 */
package com.mivavan.filemanager.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;

public class StorageUsageDrawable extends ColorDrawable {
	private Paint usedPaint;
	private float usedPercent = 0;

	public StorageUsageDrawable(long total, long usedSize) {
		super(Color.argb(255, 119, 119, 119));
		usedPaint = null;
		// Division happens in float, so a total of 0 yields Infinity or NaN rather than an
		// exception.
		usedPercent = (float) ((float) usedSize / total);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Rect bound = getBounds();

		// The paint and gradient are built once, on the first draw, from the bounds at that time;
		// later bound changes keep the first gradient height.
		if (usedPaint == null) {
			usedPaint = new Paint();
			// For example, 25% used gives rgb(63, 191, 0): 255 × 0.25 = 63.75 and 0.75 × 255 =
			// 191.25, both truncated.
			int mColor = Color.rgb((int) (255 * usedPercent), (int) ((1 - usedPercent) * 255), 0);
			int c1 = getDarker(mColor);
			usedPaint.setShader(new LinearGradient(0, 0, 0, bound.bottom, c1, mColor, Shader.TileMode.MIRROR));
		}
		// For example, bounds from 0 to 200 with 25% used draw the bar from 0 to 50.
		canvas.drawRect(bound.left, bound.top, bound.right * usedPercent, bound.bottom, usedPaint);
	}

	private static int getDarker(int color) {
		final float mHsv[] = new float[3];
		Color.colorToHSV(color, mHsv);
		// Scales the HSV value to 75% to get the gradient's start colour.
		mHsv[2] *= 0.75f; // value component
		color = Color.HSVToColor(mHsv);
		return color;
	}
}
