package com.mivavan.explorer.engine;

import com.mivavan.explorer.core.fs.ExplorerEntry;

/**
 * Callback invoked with one loaded entry.
 */
public interface IOnFileLoadListener {
    void onLoad(ExplorerEntry explorerEntry);
}
