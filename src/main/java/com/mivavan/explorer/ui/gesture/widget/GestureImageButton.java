/*
 * Image button that acts only as a drop target. It accepts a gesture while shown, relays enter,
 * over and exit to an optional in-out listener, and relays execute to an optional gesture
 * listener, passing itself as the target each time. It implements no source methods, so it cannot
 * be dragged, and it does not enable its drawing cache.
 */
package com.mivavan.explorer.ui.gesture.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.GestureTempView;
import com.mivavan.explorer.ui.gesture.listener.GestureInOutListener;
import com.mivavan.explorer.ui.gesture.listener.GestureListener;

public class GestureImageButton extends ImageButton implements GestureTarget {
	/**
	 * Set through setGestureListener and used only for execute calls.
	 */
	private GestureListener mDragDropListener;
	private GestureInOutListener mGestureInOutListener;

	public GestureImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GestureImageButton(Context context) {
		super(context);
	}

	@Override
	public boolean acceptGesture() {
		// isShown is false unless this view and all its ancestors are visible, so a hidden button
		// refuses every gesture.
		return isShown();
	}

	@Override
	public boolean acceptGesture(GestureSource source, int x, int y, int offsetX, int offsetY,
			GestureTempView tempView, GestureArgs args) {
		// Source, position and args are ignored; only visibility decides.
		return acceptGesture();
	}
	
	@Override
	public void onEnter(GestureSource source, int x, int y, int offsetX, int offsetY, GestureTempView tempView, GestureArgs args) {
		// Each relay is skipped while its listener is null, so the button works as a silent target
		// until a listener is set.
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
		// Offsets and the temp view are not forwarded; the listener gets the source, position,
		// args and this button.
		if (mDragDropListener != null)
			mDragDropListener.onGestureExcute(source, x, y, args, this);
	}

	public void setGestureInOutListener(GestureInOutListener gestureInOutListener) {
		this.mGestureInOutListener = gestureInOutListener;
	}

	public void setGestureListener(GestureListener dragDropListener) {
		this.mDragDropListener = dragDropListener;
	}

}
