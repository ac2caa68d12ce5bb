/*
 * Callback contract for a drag target being entered, hovered over and left, with an empty base
 * class for listeners that need only some of these events. The widgets shown forward their own
 * enter, over and exit calls here and pass themselves as the target argument, so one listener can
 * serve several widgets and still tell them apart.
 */
package com.mivavan.explorer.ui.gesture.listener;

import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.GestureTempView;

public interface GestureInOutListener {
	/**
	 * x and y are passed through unchanged from the widget's own callback, along with the offsets,
	 * temp view and args it received.
	 */
	void onEnter(GestureSource source, GestureTarget target, int x, int y, int offsetX, int offsetY,
			GestureTempView tempView, GestureArgs args);

	void onOver(GestureSource source, GestureTarget target, int x, int y, int offsetX, int offsetY,
			GestureTempView tempView, GestureArgs args);

	void onExit(GestureSource source, GestureTarget target, int x, int y, int offsetX, int offsetY,
			GestureTempView tempView, GestureArgs args);

	/**
	 * Every method body is empty, so a subclass overrides only the callbacks it needs and the
	 * others do nothing.
	 */
	class LazyGestureInOutListener implements GestureInOutListener {

		@Override
		public void onEnter(GestureSource source, GestureTarget target, int x, int y, int offsetX, int offsetY,
				GestureTempView tempView, GestureArgs args) {
		}

		@Override
		public void onOver(GestureSource source, GestureTarget target, int x, int y, int offsetX, int offsetY,
				GestureTempView tempView, GestureArgs args) {
		}

		@Override
		public void onExit(GestureSource source, GestureTarget target, int x, int y, int offsetX, int offsetY,
				GestureTempView tempView, GestureArgs args) {
		}
	}
}
