/*
 * Callback contract for the start, end and execution of a gesture, plus an empty base class for
 * partial overrides. The widgets shown call only onGestureExcute, passing themselves as the
 * target.
 */
package com.mivavan.explorer.ui.gesture.listener;

import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;

public interface GestureListener {
	void onGestureStart(GestureSource source, int x, int y, GestureArgs args);

	void onGestureEnd(GestureSource source);

	/**
	 * The target is the widget that received the execute call; offsets and the temp view are not
	 * passed on.
	 */
	void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target);

	/**
	 * Every method is a no-op, so subclasses override only what they need.
	 */
	class LazyGestureListener implements GestureListener {

		@Override
		public void onGestureStart(GestureSource source, int x, int y, GestureArgs args) {
		}

		@Override
		public void onGestureEnd(GestureSource source) {
		}

		@Override
		public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {
		}
	}
}
