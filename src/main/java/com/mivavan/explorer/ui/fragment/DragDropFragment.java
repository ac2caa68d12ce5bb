/*
 * Keeps one drag-and-drop observer per activity and fans its gesture start and end events out to
 * the listeners added by other fragments. A start notifies every listener and marks a drag as
 * showing. An end notifies them only if that mark is set, and then clears it. Execute events are
 * ignored here, because drops are handled by listeners set on each target. clear drops all targets
 * and listeners together.
 */
package com.mivavan.explorer.ui.fragment;

import android.os.Bundle;

import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.dragdrop.DragDropObverser;
import com.mivavan.explorer.ui.gesture.listener.GestureListener;

import java.util.ArrayList;

public class DragDropFragment extends BaseFragment implements GestureListener {

    private DragDropObverser mDragDropObverser;
    private boolean mShowingDragDrop = false;
    /**
     * Holds only GestureListener objects, since addGestureListener is the only way in; each loop
     * casts back to that type.
     */
    private ArrayList mListeners = new ArrayList();

    public DragDropFragment() {
    }

    public void addGestureListener(GestureListener listener) {
        mListeners.add(listener);
    }

    public void clear() {
        // The observer is null until onCreate runs.
        if (mDragDropObverser != null) {
            mDragDropObverser.removeAllDroppable();
        }
        mListeners.clear();
    }

    public DragDropObverser getObverser() {
        return mDragDropObverser;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the observer and listeners outlive activity recreation until clear is
        // called.
        setRetainInstance(true);

        mDragDropObverser = new DragDropObverser(getActivity());
        mDragDropObverser.setGestureListener(this);
        mDragDropObverser.setCustomShadow(true);
    }

    @Override
    public void onGestureEnd(GestureSource gestureInfo) {
        // Delivers an end only after a start, and only once per drag.
        if (mShowingDragDrop) {
            for (Object mListener : mListeners) {
                GestureListener listener = (GestureListener) mListener;
                listener.onGestureEnd(gestureInfo);
            }
            mShowingDragDrop = false;
        }
    }

    @Override
    public void onGestureExcute(GestureSource gestureInfo, int x, int y, GestureArgs args, GestureTarget target) {

    }

    @Override
    public void onGestureStart(GestureSource gestureInfo, int x, int y, GestureArgs args) {
        for (Object mListener : mListeners) {
            GestureListener listener = (GestureListener) mListener;
            listener.onGestureStart(gestureInfo, x, y, args);
        }
        mShowingDragDrop = true;
    }
}
