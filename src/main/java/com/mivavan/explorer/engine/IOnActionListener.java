package com.mivavan.explorer.engine;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;

/**
 * Callback for an ACTION applied to one or more entries.
 */
public interface IOnActionListener {
    void onAction(ACTION action, ExplorerEntry... explorerEntryArr);
}
