/*
 * Base for the entry comparators: subclasses read the two flags fixed at construction and pass
 * their raw result through correctResult. Because the sign flips after the folder-first step,
 * descending order reverses that grouping as well.
 */
package com.mivavan.explorer.core.fs.sorter;

import com.mivavan.explorer.core.fs.ExplorerEntry;

import java.util.Comparator;

public abstract class AbsFileSorter implements Comparator<ExplorerEntry> {
    protected boolean isAscOrder = true;
    protected boolean isFolderFirst = true;

    protected AbsFileSorter(boolean isAscOrder, boolean isFolderFirst) {
        this.isAscOrder = isAscOrder;
        this.isFolderFirst = isFolderFirst;
    }

    protected int correctResult(int result) {
        return (isAscOrder) ? result : -result;
    }

}
