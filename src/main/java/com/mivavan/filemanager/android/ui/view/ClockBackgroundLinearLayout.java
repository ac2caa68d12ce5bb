/*
 * Draws the current time, large and faint, behind the layout's children, and redraws it each
 * minute while the clock preference is on. initialize takes the device's time format and schedules
 * the first refresh near the next minute boundary. After that, refreshRunnable reposts itself
 * every minute until release sets mReleased. Each draw grows or shrinks the shared paint's text
 * size to fit the view width, and that size carries over to the next draw as its starting point.
 */
package com.mivavan.filemanager.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.utils.ResourceHelper;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * A LinearLayout that draws a clock in the background.
 */
public class ClockBackgroundLinearLayout extends LinearLayout
{

	/**
	 * Bound to the thread that constructs the view; refreshRunnable is posted and reposted through
	 * it.
	 */
	private Handler mHandler = new Handler();
	Runnable refreshRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			// Once release has set the flag, a run already under way or posted later does nothing
			// and does not repost, so the chain ends.
			if (!mReleased)
			{
				refresh();
				mHandler.postDelayed(this, MINUTE);
			}

		}
	};

	private static final long SECOND = 1000;
	private static final long MINUTE = SECOND * 60;

	private DateFormat mTimeFormat;
	private boolean mReleased = false;
	private Paint mTimePaint = null;
	private ExplorerPreference mPref = ExplorerPreference.getInstance();

	public ClockBackgroundLinearLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mTimePaint = new Paint();
		mTimePaint.setAntiAlias(true);
		mTimePaint.setColor(ResourceHelper.getThemeColor(getContext(), R.attr.explorerTextColor));
		// Alpha 30 of 255 makes the digits a faint watermark. It must come after setColor, because
		// setColor replaces the alpha as well.
		mTimePaint.setAlpha(30);
		mTimePaint.setTextAlign(Paint.Align.LEFT);
		mTimePaint.setTextSize(150);
		mTimePaint.setTypeface(Typeface.DEFAULT_BOLD);

		initialize();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// The clock is drawn before the children, so they paint over it.
		this.drawClock(canvas);
		super.dispatchDraw(canvas);
	}

	private void drawClock(Canvas canvas)
	{
		if (mPref.shouldShowClock())
		{
			String timeText = mTimeFormat.format(Calendar.getInstance()
					.getTime());

			int maxWidth = this.getWidth();
			int height = this.getHeight();

			// adjusts the paint's text size in place
			computeTextSizeToFit(mTimePaint, timeText,
					maxWidth, mTimePaint.getTextSize());

			// Text starts at the left edge with its baseline 5 px above the bottom.
			canvas.drawText(timeText, 0, height - 5, mTimePaint);
		}

	}

	public void initialize()
	{
		mTimeFormat = android.text.format.DateFormat.getTimeFormat(this.getContext());
		if (mPref.shouldShowClock())
		{
			// Clearing first keeps repeated initialize calls from running two refresh chains at
			// once.
			mHandler.removeCallbacks(refreshRunnable);
			int now = Calendar.getInstance().get(Calendar.SECOND);
			// Example: at second 20, count is 39, so the first refresh comes 39 s later, near the
			// minute change; at second 59, count is 0 and it posts with no delay.
			int count = 60 - now - 1;
			long delay = count * SECOND;
			mHandler.postDelayed(refreshRunnable, (delay > 0) ? delay : 0);
			// An immediate redraw shows the clock without waiting for the first scheduled refresh.
			refresh();
		}
	}

	public void release()
	{
		// Acts whatever the clock preference says now, since it may have been turned off after
		// initialize posted the refresh.
		mHandler.removeCallbacks(refreshRunnable);
		mReleased = true;
	}

	@Override
	protected void finalize() throws Throwable
	{
		release();
		super.finalize();
	}

	private void refresh()
	{
		// Safe from any thread. It leads to dispatchDraw, which reads the time again.
		postInvalidate();
	}

	/**
	 * Steps the size by 10 and re-measures until the text width is within 30 px of the target,
	 * stopping after 30 steps. Example: text measuring 700 px in a 1080 px view gives dif 380, so
	 * the size rises by 10 each round. The paint keeps the final size; drawClock ignores the
	 * return value.
	 */
	private static float computeTextSizeToFit(Paint paint, String text,
			int expectedWidth, float oldSize)
	{
		float currentSize = oldSize;
		float textWidth = paint.measureText(text);
		float dif = expectedWidth - textWidth;
		int round = 0;
		while (Math.abs(dif) > 30)
		{

			if (round++ >= 30)
				break;

			if (dif > 0)
			{
				currentSize += 10;
			} else
				currentSize -= 10;

			paint.setTextSize(currentSize);

			textWidth = paint.measureText(text);

			dif = expectedWidth - textWidth;
		}

		return currentSize;
	}
}
