/*
 * Maps a numeric sort type to its comparator: 101 name, 102 type, 103 size, 104 modified time, 105
 * path. Each is built with the given order and folder-first flags.
 */
package com.mivavan.explorer.core.fs.sorter;

import java.util.Comparator;

public class FileSorter {

    /**
     * Any other sort type leaves sorter null, so callers get null back and must check for it
     * before sorting.
     */
    public static Comparator getSorter(int sortType, boolean isAscOrder, boolean isFolderFirst) {
        AbsFileSorter sorter = null;
        switch (sortType) {
            case 101:
                sorter = new FileNameSorter(isAscOrder, isFolderFirst);
                break;
            case 105:
                sorter = new FullNameSorter(isAscOrder, isFolderFirst);
                break;
            case 103:
                sorter = new SizeSorter(isAscOrder, isFolderFirst);
                break;
            case 104:
                sorter = new ModifiedTimeSorter(isAscOrder, isFolderFirst);
                break;
            case 102:
                sorter = new TypeSorter(isAscOrder, isFolderFirst);
                break;
        }
        return sorter;
    }

}
