package com.mivavan.explorer.engine;

public class ExplorerConfig$SimpleViewConfig extends ExplorerConfig {
    /**
     * Fixed to ascending, folders first, hidden files excluded.
     */
    public ExplorerConfig$SimpleViewConfig(int viewType, int sortType) {
        super(sortType, true, true, viewType, false);
    }
}
