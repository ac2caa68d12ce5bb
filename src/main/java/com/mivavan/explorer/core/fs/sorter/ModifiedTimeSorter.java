/*
 * Orders entries by last modified time after the shared null and optional folder-first steps. Ties
 * on time are broken by case-insensitive name, so entries with equal timestamps still come out in
 * a fixed order.
 */
package com.mivavan.explorer.core.fs.sorter;

import com.mivavan.explorer.core.fs.ExplorerEntry;

/**
 * Sort file by last modified time
 */
public class ModifiedTimeSorter extends AbsFileSorter {

    public ModifiedTimeSorter(boolean isAscOrder, boolean isFolderFirst) {
        super(isAscOrder, isFolderFirst);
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
                    // Uses explicit branches instead of subtracting the two times, which could
                    // overflow an int. The older entry (smaller time) sorts first in ascending
                    // order.
                    if (o1.getLastModifiedTimeL() > o2.getLastModifiedTimeL()) {
                        result = 1;
                    }
                    else if (o1.getLastModifiedTimeL() < o2.getLastModifiedTimeL()) {
                        result = -1;
                    }
                    else {
                        // Equal times, for example both 1000, fall back to the name.
                        result = CompareUtils.compareName(o1,o2);
                    }
                }
            }
            result = correctResult(result);
        }
        return result;
    }

}
