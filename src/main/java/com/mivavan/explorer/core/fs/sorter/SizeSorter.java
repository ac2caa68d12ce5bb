/*
 * Orders entries by size after the shared null and optional folder-first steps. Smaller entries
 * come first in ascending order, and equal sizes are broken by case-insensitive name.
 */
package com.mivavan.explorer.core.fs.sorter;

import com.mivavan.explorer.core.fs.ExplorerEntry;

/**
 * Sort file by size
 */
public class SizeSorter extends AbsFileSorter {

    public SizeSorter(boolean asc, boolean folderFirst) {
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
                    // Sizes 10 and 20 give -1, which correctResult turns into 1 for descending
                    // order, so the larger entry comes first.
                    if (o1.getSize() > o2.getSize()) {
                        result = 1;
                    }
                    else if (o1.getSize() < o2.getSize()) {
                        result = -1;
                    }
                    else {
                        // Entries of equal size, such as two empty files, still order by name.
                        result = CompareUtils.compareName(o1, o2);
                    }
                }
            }

            result = correctResult(result);
        }
        return result;
    }

}
