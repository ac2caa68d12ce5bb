/*
 * Mutable holder for one listing's display settings: sort field and direction, folders-first, view
 * type and hidden-file visibility.
 */
package com.mivavan.explorer.engine;

public class ExplorerConfig {
    public boolean showHidden;
    public boolean sortAsc;
    public boolean sortFolderFirst;
    public int sortType;
    public int viewType;

    public ExplorerConfig(int sortType, boolean sortAsc, boolean sortFolderFirst, int viewType, boolean showHidden) {
        this.sortType = sortType;
        this.sortAsc = sortAsc;
        this.sortFolderFirst = sortFolderFirst;
        this.viewType = viewType;
        this.showHidden = showHidden;
    }

    public static class SimpleViewConfig extends ExplorerConfig {
        /**
         * Fixes ascending order, folders first and hidden files off; only view type and sort type
         * vary.
         */
        public SimpleViewConfig(int viewType, int sortType) {
            super(sortType, true, true, viewType, false);
        }
    }
}
