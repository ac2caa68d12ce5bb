package com.mivavan.explorer.ui.adapter;

/**
 * Stored by setErrorListener. It reports a change of error state as a flag.
 */
public interface ExplorerBaseAdapter$ErrorObserver {
    public void onErrorChanged(boolean b);
}
