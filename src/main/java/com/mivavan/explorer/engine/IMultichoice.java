package com.mivavan.explorer.engine;

import com.mivavan.explorer.ExplorerConst$ExplorerMode;

/**
 * Selection control for a list that switches between explorer modes.
 */
public interface IMultichoice {
    void changeMode(ExplorerConst$ExplorerMode explorerMode);

    int getCount();

    ExplorerConst$ExplorerMode getCurrentMode();

    Object[] getSelected();

    int getSelectedCount();

    boolean isContentEmpty();

    void selectAll();

    void unselectAll();
}
