/*
 * Carries what a drag gesture needs: the dragged entries, the AdapterView they came from and the
 * starting position.
 */
package com.mivavan.explorer.engine;

import android.widget.AdapterView;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.gesture.GestureArgs;

public class ExplorerDragArgs implements GestureArgs {
    private AdapterView mAdapterView;
    private ExplorerEntry[] mExplorerEntries;
    private int mPosition;

    /**
     * The varargs array is kept as passed, so getFiles returns that same array; position is stored
     * but has no getter.
     */
    public ExplorerDragArgs(int position, AdapterView adapterView, ExplorerEntry... entries) {
        this.mExplorerEntries = entries;
        this.mPosition = position;
        this.mAdapterView = adapterView;
    }

    public AdapterView getAdapterView() {
        return this.mAdapterView;
    }

    public ExplorerEntry[] getFiles() {
        return this.mExplorerEntries;
    }
}
