package com.mivavan.explorer.ui.gesture;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A view a gesture starts from.
 */
public interface GestureSource {
    /**
     * The picture that follows the pointer.
     */
    Bitmap genGestureShadow();

    /**
     * @param target the target the gesture ended on, or null when it ended on none
     */
    void onGestureCompleted(GestureTarget target, View gestureSourceView, boolean operationDestroy);
}
