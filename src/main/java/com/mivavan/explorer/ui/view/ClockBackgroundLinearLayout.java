/*
 * Draws the current time as large, faint text behind a LinearLayout's children when the clock
 * preference is on. initialize picks the locale time format and schedules a redraw at the start of
 * the next minute, and the runnable then reposts itself every minute until release sets the stop
 * flag. Each draw resizes the paint's text so the time roughly fills the view's width.
 */
package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.ui.theme.ExplorerThemeManager;

import java.text.DateFormat;
import java.util.Calendar;

public class ClockBackgroundLinearLayout extends LinearLayout {
	private static final long MINUTE = 60 * 1000;
	private static final long SECOND = 1000;
	private DateFormat mTimeFormat;
	private Handler mHandler = new Handler();

	/**
	 * Each run invalidates the view and reposts itself one minute later; checking mReleased stops
	 * the chain after release even if a post is already queued.
	 */
	Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mReleased) {
				refresh();
				mHandler.postDelayed(this, MINUTE);
			}
		}
	};

	private boolean mReleased = false;
	private Paint mTimePaint = null;
	private ExplorerPreference mPref = ExplorerPreference.getInstance();

	public ClockBackgroundLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTimePaint = new Paint();
		mTimePaint.setAntiAlias(true);
		mTimePaint.setColor(ExplorerThemeManager.getInstance(context)
				.getChosenTheme().getTextColor());
		// Alpha 30 of 255 keeps the clock faint so it stays behind the content.
		mTimePaint.setAlpha(30);
		mTimePaint.setTextAlign(Align.LEFT);
		mTimePaint.setTextSize(150);
		mTimePaint.setTypeface(Typeface.DEFAULT_BOLD);
		initialize();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The clock is drawn before the children so they paint over it.
		drawClock(canvas);
		super.dispatchDraw(canvas);
	}

	private void drawClock(Canvas canvas) {
		if (mPref.shouldShowClock()) {
			String timeTemp = mTimeFormat.format(Calendar.getInstance()
					.getTime());
			int width = getWidth();
			int height = getHeight();
			// The returned size is ignored; the method sets the size on mTimePaint itself, and the
			// next draw starts from that size.
			computeTextSizeToFit(mTimePaint, timeTemp, width,
					mTimePaint.getTextSize());
			// Text is left-aligned at x 0 with its baseline 5 pixels above the bottom edge.
			canvas.drawText(timeTemp, 0, height - 5, mTimePaint);
		}
	}

	public void initialize() {
		mTimeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
		if (mPref.shouldShowClock()) {
			// Removing the pending runnable first keeps repeated calls from starting a second
			// minute chain.
			mHandler.removeCallbacks(refreshRunnable);
			Calendar now = Calendar.getInstance();
			int seconds = now.get(Calendar.SECOND);
			// first refresh at the start of the next minute
			long checkRunnableAfter = (60 - seconds) * 1000L;
			// At second 20 the delay is (60-20)*1000 = 40000 ms. At second 59 it is 1000 ms, so the
			// tick fires as the next minute starts.
			mReleased = false;
			// Clearing mReleased before posting lets a view that was released be restarted by
			// calling initialize again.
			mHandler.postDelayed(refreshRunnable,
					checkRunnableAfter <= 0 ? 0 : checkRunnableAfter);
			refresh();
		}
	}

	public void release() {
		mHandler.removeCallbacks(refreshRunnable);
		mReleased = true;
	}

	@Override
	protected void finalize() throws Throwable {
		release();
		super.finalize();
	}

	private void refresh() {
		postInvalidate();
	}

	/**
	 * Steps the size by 10 until the measured text is within 30 pixels of expectedWidth, for at
	 * most 30 steps, so one call changes the size by at most 300. With width 600 and text
	 * measuring 500, the gap of 100 grows the size by 10 and remeasures.
	 */
	private static float computeTextSizeToFit(Paint p, String text,
			int expectedWidth, float size) {
		float textSize = size;

		float difference = expectedWidth - p.measureText(text);
		int count = 0;

		while (Math.abs(difference) > 30 && count++ < 30) {
			if (difference > 0) {
				textSize += 10;
			} else {
				textSize -= 10;
			}

			p.setTextSize(textSize);
			difference = expectedWidth - p.measureText(text);
		}
		return textSize;
	}

}
