/*
 * Orders entries by a chain of keys: nulls first, optional action and folder grouping, then type,
 * then extension, then name. Each key is consulted only when all earlier ones tie, and descending
 * order negates the final result.
 */
package com.mivavan.explorer.core.fs.sorter;

import com.mivavan.explorer.core.fs.ExplorerEntry;

/**
 * Sort file by type
 */
public class TypeSorter extends AbsFileSorter {

    public TypeSorter(boolean asc, boolean folderFirst) {
        super(asc, folderFirst);
    }

    @Override
    public int compare(ExplorerEntry o1, ExplorerEntry o2) {
        int result;

        if (o1 == null && o2 == null) {
            result = 0;
        }
        else {
            result = CompareUtils.compareNull(o1, o2);

            if (result == 0) {
                if (isFolderFirst) {
                    result = CompareUtils.compareDirFile(o1, o2);
                } else {
                    result = 0;
                }
                if (result == 0) {
                    // The type's own compareTo decides first. Extensions then compare ignoring
                    // case, so "JPG" and "jpg" tie and fall through to the name.
                    result = o1.getType().compareTo(o2.getType());
                    if (result == 0) {
                        result = CompareUtils.compareString(o1.getExtension(), o2.getExtension());
                    }
                    if (result == 0) {
                        result = CompareUtils.compareName(o1, o2);
                    }
                }
            }
            result = correctResult(result);
        }
        return result;
    }

}
