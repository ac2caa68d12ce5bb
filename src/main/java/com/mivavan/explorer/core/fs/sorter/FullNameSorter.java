/*
 * Keys the same ordering as the name sorter on the entry's path, so entries with equal names in
 * different folders are still told apart. Nulls go first, then the optional folder-first step,
 * then case-insensitive path; descending order negates the result.
 */
package com.mivavan.explorer.core.fs.sorter;

import com.mivavan.explorer.core.fs.ExplorerEntry;

/**
* Sort file by full name
*/
public class FullNameSorter extends AbsFileSorter {

    public FullNameSorter(boolean asc, boolean folderFirst) {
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
                    // Paths compare ignoring case, so "/A/x" and "/a/X" tie here.
                    result = CompareUtils.compareString(o1.getPath(), o2.getPath());
                }
            }
            result = correctResult(result);
        }
        return result;
    }

}
