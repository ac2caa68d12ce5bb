/*
 * Orders entries by name: null entries first, then, if enabled, action entries and directories
 * ahead of files, then case-insensitive name. The sign is flipped for descending order.
 */
package com.mivavan.explorer.core.fs.sorter;

import com.mivavan.explorer.core.fs.ExplorerEntry;

/**
 * Sort file by name
 */
public class FileNameSorter extends AbsFileSorter {

    public FileNameSorter(boolean asc, boolean folderFirst) {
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
                // With folder-first off, categories are ignored and only names decide, so a folder
                // "b" sorts after a file "a".
                if (isFolderFirst) {
                    result = CompareUtils.compareDirFile(o1, o2);
                } else {
                    result = 0;
                }
                if (result == 0) {
                    result = CompareUtils.compareName(o1, o2);
                }
            }

            result = correctResult(result);
        }
        return result;
    }
}
