package com.mivavan.explorer.ui.adapter;

/**
 * Row look chosen by getState; HOVERING takes precedence over SELECTING.
 */
public enum ExplorerBaseAdapter$ITEM_STATE {
    NORMAL, SELECTING, HOVERING;
}
