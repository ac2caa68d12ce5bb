/*
 * Draws a circular progress ring, with an optional radial marker line and a small diamond thumb at
 * the progress angle. onMeasure sizes the circle and stores the radius, the bounds centred on the
 * origin, the thumb's base point and the translation to the view centre. onDraw depends on those
 * values, so drawing is only correct after a measure pass. Progress and marker progress are
 * fractions of a full turn, and both survive state saving through a Bundle that also wraps the
 * parent view's state.
 */
package com.mivavan.explorer.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.mivavan.explorer.R;

public class CircularProgressBar extends View {

    private static final String SAVED_STATE_PROGRESS = "progress";
    private static final String SAVED_STATE_MARKER_PROGRESS = "marker_progress";
    private static final String SAVED_STATE_PARENT = "saved_state";

    /**
     * Stays true until the constructor finishes, so setProgress does not invalidate a view that is
     * still being built.
     */
    private boolean mIsInitializing = true;
    private Paint mBackgroundColorPaint = new Paint();

    private int mCircleStrokeWidth = 10;
    private int mThumbRadius = 20; 

    /**
     * Centred on the origin. onDraw first translates the canvas to the view centre, so these
     * coordinates map onto the circle.
     */
    private final RectF mCircleBounds = new RectF();

    /* Progress properties */
    private float mProgress = 0.3f;
    private Paint mThumbColorPaint = new Paint();
    private float mMarkerProgress = 0.0f;
    private boolean mIsMarkerEnabled = false;
    private int mHorizontalInset = 0;
    private int mVerticalInset = 0;

    private float mTranslationOffsetX; /* Used for translating the circle in the canvas */
    private float mTranslationOffsetY; /* Used for translating the circle in the canvas */

    private float mRadius; /* The overall radius of the view. */
    private float mThumbPosX; /* the x position of the current progress */
    private float mThumbPosY; /* the y position of the current progress */

    /**
     * Set when progress reaches 1.0 or more. While it is set, onDraw draws a full progress ring
     * and skips the background arc.
     */
    private boolean mOverrdraw = false;

    private final int mGravity;
    /**
     * Reused on every draw to hold the thumb rectangle, instead of allocating a new one each
     * frame.
     */
    private final RectF mTmpRectF = new RectF();

    /* Colors (with defaults) */
    private int mProgressColor = 0xFF33B5E5;
    private int mProgressBackgroundColor = 0xFF999999;
    
    private final Paint mMarkerColorPaint;
    private final Paint mProgressColorPaint;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With a one_dp size of 3 px, the stroke is 18 px, the thumb radius is 36 px and the
        // marker stroke is 9 px.
        mCircleStrokeWidth = getResources().getDimensionPixelSize(R.dimen.one_dp) * 6;
        mIsMarkerEnabled = false;
        mGravity = Gravity.CENTER;

        mThumbRadius = mCircleStrokeWidth * 2;

        /* Setup the inactive bg color paint */
        mBackgroundColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundColorPaint.setColor(mProgressBackgroundColor);
        mBackgroundColorPaint.setStyle(Paint.Style.STROKE);
        mBackgroundColorPaint.setStrokeWidth(mCircleStrokeWidth);

        /* Setup marker color paint */
        mMarkerColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarkerColorPaint.setColor(mProgressBackgroundColor);
        mMarkerColorPaint.setStyle(Paint.Style.STROKE);
        mMarkerColorPaint.setStrokeWidth(mCircleStrokeWidth / 2);

        /* Setup active bg color paint */
        mProgressColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressColorPaint.setColor(mProgressColor);
        mProgressColorPaint.setStyle(Paint.Style.STROKE);
        mProgressColorPaint.setStrokeWidth(mCircleStrokeWidth);

        /* Setup thumb color paint */
        mThumbColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbColorPaint.setColor(Color.TRANSPARENT);
        mThumbColorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mThumbColorPaint.setStrokeWidth(mCircleStrokeWidth);

        mIsInitializing = false;
    }

    @SuppressLint("NewApi")
    private void computeInsets(int dx, int dy) {
        // mGravity is always CENTER, so each switch below takes the centring branch and puts half
        // the spare space on each side.
        int absoluteGravity = mGravity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 on, start and end are resolved to left and right using the layout
            // direction. Older versions use the raw value.
            absoluteGravity = Gravity.getAbsoluteGravity(mGravity, getLayoutDirection());
        }

        switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                mHorizontalInset = 0;
                break;
            case Gravity.RIGHT:
                mHorizontalInset = dx;
                break;
            case Gravity.CENTER_HORIZONTAL:
            default:
                mHorizontalInset = dx / 2;
                break;
        }
        switch (absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                mVerticalInset = 0;
                break;
            case Gravity.BOTTOM:
                mVerticalInset = dy;
                break;
            case Gravity.CENTER_VERTICAL:
            default:
                mVerticalInset = dy / 2;
                break;
        }
    }

    private float getCurrentRotation() {
        return 360 * mProgress;
    }

    private float getMarkerRotation() {
        return 360 * mMarkerProgress;
    }

    /**
     * Get the progress of the marker between 0.0 and 1.0.
     * 
     * @return value between 0.0 and 1.0.
     */
    public float getMarkerProgress() {
        return mMarkerProgress;
    }

    public float getProgress() {
        return mProgress;
    }

    public int getProgressColor() {
        return mProgressColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(mTranslationOffsetX, mTranslationOffsetY);

        float progressRotation = getCurrentRotation();

        if (!mOverrdraw) {
            // Both arcs start at 270 degrees, which is the top. For progress 0.25 the rotation is
            // 90: the background sweeps -270 degrees counterclockwise over the unfilled part, and
            // the progress arc sweeps +90 degrees to the 3 o'clock position.
            canvas.drawArc(mCircleBounds, 270, -(360 - progressRotation), false, mBackgroundColorPaint);
        }

        canvas.drawArc(mCircleBounds, 270, mOverrdraw ? 360 : progressRotation, false, mProgressColorPaint);

        if (mIsMarkerEnabled) {
            float markerRotation = getMarkerRotation();
            canvas.save();
            // The thumb base point lies on the positive x axis, at (radius, 0). Rotating by the
            // angle minus 90 puts it at the marker's position, measured from the top.
            canvas.rotate(markerRotation - 90);
            // The line runs along the radius through the marker point. mThumbRadius / 2 uses
            // integer division: 36 gives 18, times 1.4 is 25.2 px on each side.
            canvas.drawLine((float) (mThumbPosX + mThumbRadius / 2 * 1.4), mThumbPosY,
                    (float) (mThumbPosX - mThumbRadius / 2 * 1.4), mThumbPosY,
                    mMarkerColorPaint);
            canvas.restore();
        }
        /* draw the thumb */
        canvas.save();
        // Uses the same frame shift as the marker, so the thumb sits at the end of the progress
        // arc.
        canvas.rotate(progressRotation - 90);
        /*
         * Rotate the square at the outer bounds of the circle by 45 degrees to
         * create a nice diamond like shape
         */
        canvas.rotate(45, mThumbPosX, mThumbPosY);
        // Integer division again applies: a thumb radius of 36 gives a 24 px square. The square is
        // then drawn as a diamond because of the 45 degree rotation.
        mTmpRectF.left = mThumbPosX - mThumbRadius / 3;
        mTmpRectF.right = mThumbPosX + mThumbRadius / 3;
        mTmpRectF.top = mThumbPosY - mThumbRadius / 3;
        mTmpRectF.bottom = mThumbPosY + mThumbRadius / 3;
        canvas.drawRect(mTmpRectF, mThumbColorPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // The measured width becomes the smaller of the two sides, while the full height is kept.
        // For 300x400, the view measures 300x400 and the radius is 150 - 36 = 114 px.
        int min = Math.min(width, height);
        setMeasuredDimension(min, height);

        float xScale = 0.5f;
        // Subtracting the thumb radius keeps the thumb and the stroke inside the view's edges.
        mRadius = min * xScale - mThumbRadius;

        /* Calculate the bounds for our rectangle that will later be used in onDraw() */
        mCircleBounds.set(-mRadius, -mRadius, mRadius, mRadius);

        /*
         * top left (with respect to 3 o'clock) x and y coordinates of the square
         * which we will have to calculate to draw the circle
         */
        double ulcx = mRadius * Math.cos(0);
        double ulcy = mRadius * Math.sin(0);

        /* Lists the x and y positions of with the thumb */
        mThumbPosX = (float) ulcx;
        mThumbPosY = (float) ulcy;

        // In the 300x400 example, the insets come out as 0 and 50, so the translation is (150,
        // 200), the view centre.
        computeInsets(getMeasuredWidth() - min, height - min);

        mTranslationOffsetX = mHorizontalInset + min * xScale;
        mTranslationOffsetY = mVerticalInset + min * xScale;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            // Restoring goes through setMarkerProgress, and that call also turns the marker on.
            setProgress(bundle.getFloat(SAVED_STATE_PROGRESS));
            setMarkerProgress(bundle.getFloat(SAVED_STATE_MARKER_PROGRESS));
            super.onRestoreInstanceState(bundle.getParcelable(SAVED_STATE_PARENT));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // The parent's state is nested under its own key. onRestoreInstanceState unwraps it from
        // the same key before handing it to the superclass.
        bundle.putParcelable(SAVED_STATE_PARENT, super.onSaveInstanceState());
        bundle.putFloat(SAVED_STATE_PROGRESS, mProgress);
        bundle.putFloat(SAVED_STATE_MARKER_PROGRESS, mMarkerProgress);
        return bundle;
    }

    public void setMarkerEnabled(boolean enabled) {
        mIsMarkerEnabled = enabled;
    }

    public void setMarkerProgress(float markerProgress) {
        mIsMarkerEnabled = true;
        mMarkerProgress = markerProgress;
    }

    public void setProgress(float progress) {
        // An equal value is ignored unless overdraw is set, which avoids a redraw when nothing
        // changes.
        if (progress != mProgress || mOverrdraw) {
            // Wraps into [0, 1): 1.0 stores 0 and 1.3 stores 0.3, but overdraw still draws a full
            // ring. Negative input keeps its sign under %. While overdraw is set every value is
            // taken, so 0 after 1.0 clears it.
            mProgress = progress % 1.0f;
            if (progress >= 1.0f) {
                mOverrdraw = true;
            } else {
                mOverrdraw = false;
            }

            if (!mIsInitializing) {
                invalidate();
            }
        }
    }

    public void setProgressBackgroundColor(int color) {
        mProgressBackgroundColor = color;
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        // The progress paint is updated along with the field, so the new color applies on the next
        // draw.
        mProgressColorPaint.setColor(mProgressColor);
    }

    public void setWheelSize(int dimension) {
        mCircleStrokeWidth = dimension;
    }
    
}
