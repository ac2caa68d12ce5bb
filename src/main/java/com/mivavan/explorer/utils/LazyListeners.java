package com.mivavan.explorer.utils;

import android.view.animation.Animation;

import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.GestureTempView;
import com.mivavan.explorer.ui.gesture.listener.GestureInOutListener;
import com.mivavan.explorer.ui.gesture.listener.GestureListener;

/**
 * Listeners with short callbacks for the common cases.
 */
public class LazyListeners {
    /**
     * An animation listener told only of the end.
     */
    public abstract static class OnAnimationEndListener implements Animation.AnimationListener {
        /**
         * @param animation null when no animation ran
         */
        @Override
        public abstract void onAnimationEnd(Animation animation);

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * A gesture listener told only of the execution, without the coordinates.
     */
    public static class SuperLazyGestureListener extends GestureListener.LazyGestureListener {
        @Override
        public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {
            onGestureExcute(source, args, target);
        }

        public void onGestureExcute(GestureSource source, GestureArgs args, GestureTarget target) {
        }
    }

    /**
     * A target listener told only that a gesture entered or left.
     */
    public static class SuperLazyGestureInOutListener extends GestureInOutListener.LazyGestureInOutListener {
        @Override
        public void onEnter(GestureSource source, GestureTarget target, int x, int y, int offsetX, int offsetY,
                            GestureTempView tempView, GestureArgs args) {
            onEnter(source, target);
        }

        @Override
        public void onExit(GestureSource source, GestureTarget target, int x, int y, int offsetX, int offsetY,
                           GestureTempView tempView, GestureArgs args) {
            onExit(source, target);
        }

        public void onEnter(GestureSource source, GestureTarget target) {
        }

        public void onExit(GestureSource source, GestureTarget target) {
        }
    }
}
