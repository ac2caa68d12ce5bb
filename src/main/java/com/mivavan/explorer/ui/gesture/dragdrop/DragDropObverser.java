package com.mivavan.explorer.ui.gesture.dragdrop;

import android.content.Context;

import com.mivavan.explorer.ui.gesture.BaseGestureObserver;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.listener.GestureListener;

/**
 * Drag and drop of items onto the targets registered as droppable; later targets lie on top.
 */
public class DragDropObverser extends BaseGestureObserver {
    public DragDropObverser(Context context) {
        super(context);
    }

    public void setGestureListener(GestureListener listener) {
        mGestureListener = listener;
    }

    /**
     * With a custom shadow the source draws its own picture; otherwise the source view is copied.
     */
    public void setCustomShadow(boolean customShadow) {
        mCustomShadow = customShadow;
    }

    public void addDroppable(GestureTarget target) {
        mDroppables.add(target);
    }

    public void removeAllDroppable() {
        mDroppables.clear();
    }
}
