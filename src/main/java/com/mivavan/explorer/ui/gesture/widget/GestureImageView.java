/*
 * Target and source roles for an image view, sharing the relay pattern of the other gesture
 * widgets.
 */
package com.mivavan.explorer.ui.gesture.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.GestureTempView;
import com.mivavan.explorer.ui.gesture.GestureUtils;
import com.mivavan.explorer.ui.gesture.listener.GestureInOutListener;
import com.mivavan.explorer.ui.gesture.listener.GestureListener;

/**
 * Image view that can both be dragged and receive drags. The drawing cache is enabled in both
 * constructors so genGestureShadow can hand this view to GestureUtils for its image. The view
 * accepts a gesture only while shown. Enter, over and exit are relayed to an optional in-out
 * listener, and execute is relayed to an optional gesture listener, with this view given as the
 * target. Calls are dropped while the matching listener is null.
 */
public class GestureImageView extends ImageView implements GestureSource, GestureTarget {
	/**
	 * Receives only execute calls; null until setGestureListener is called.
	 */
	private GestureListener mGestureListener;
	private GestureInOutListener mGestureInOutListener;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// genGestureShadow depends on the drawing cache, so it is enabled here.
		setDrawingCacheEnabled(true);
	}

	public GestureImageView(Context context) {
		super(context);
		setDrawingCacheEnabled(true);
	}

	/**
	 * Completion needs no action on this widget.
	 */
	@Override
	public void onGestureCompleted(GestureTarget target, View gestureSourceView, boolean operationDestroy) {
	}

	@Override
	public boolean acceptGesture() {
		// isShown is false unless this view and all its ancestors are visible.
		return isShown();
	}

	@Override
	public Bitmap genGestureShadow() {
		return GestureUtils.getDrawingCache(this);
	}

	@Override
	public boolean acceptGesture(GestureSource source, int x, int y, int offsetX, int offsetY,
			GestureTempView tempView, GestureArgs args) {
		// Source, position and args do not affect acceptance.
		return acceptGesture();
	}

	@Override
	public void onEnter(GestureSource source, int x, int y, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
		// this is passed as the target so a shared listener knows which widget was entered.
		if (mGestureInOutListener != null)
			mGestureInOutListener.onEnter(source, this, x, y, offsetX, offsetY, tempView, args);
	}

	@Override
	public void onOver(GestureSource source, int x, int y, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
		if (mGestureInOutListener != null)
			mGestureInOutListener.onOver(source, this, x, y, offsetX, offsetY, tempView, args);
	}

	@Override
	public void onExit(GestureSource source, int x, int y, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
		if (mGestureInOutListener != null)
			mGestureInOutListener.onExit(source, this, x, y, offsetX, offsetY, tempView, args);
	}

	@Override
	public void onExcute(GestureSource source, int x, int y, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
		// Offsets and the temp view are dropped when execute is relayed.
		if (mGestureListener != null)
			mGestureListener.onGestureExcute(source, x, y, args, this);
	}

	public void setGestureListener(GestureListener gestureListener) {
		this.mGestureListener = gestureListener;
	}

	public void setGestureInOutListener(GestureInOutListener gestureInOutListener) {
		this.mGestureInOutListener = gestureInOutListener;
	}
}
