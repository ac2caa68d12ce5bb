package com.mivavan.explorer.ui.gesture.dragdrop;

import android.widget.AdapterView;

import com.mivavan.explorer.ui.gesture.GestureArgs;

/**
 * A dragged row: its position in its adapter view.
 */
public class AdapterItemDragArgs implements GestureArgs {
    final int mPosition;
    final AdapterView mAdapterView;

    public AdapterItemDragArgs(int position, AdapterView adapterView) {
        mPosition = position;
        mAdapterView = adapterView;
    }
}
