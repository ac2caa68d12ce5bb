package com.mivavan.explorer.engine;

import com.mivavan.explorer.ExplorerConst.ExplorerMode;

/**
 * Selection control for a list that switches between explorer modes.
 */
public interface IMultichoice<T> {
    void changeMode(ExplorerMode explorerMode);

    int getCount();

    ExplorerMode getCurrentMode();

    T[] getSelected();

    int getSelectedCount();

    boolean isContentEmpty();

    void selectAll();

    void unselectAll();
}
