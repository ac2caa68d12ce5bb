/*
 * Static comparison helpers shared by the sorters. compareNull puts null first, compareString adds
 * case-insensitive text order, and compareDirFile ranks action entries, then directories, ahead of
 * the rest.
 */
package com.mivavan.explorer.core.fs.sorter;

import com.mivavan.explorer.core.fs.ActionEntry;
import com.mivavan.explorer.core.fs.ExplorerEntry;

public class CompareUtils {

    /**
     * Returns 0 when both entries fall in the same category, so the caller moves on to its next
     * key. An ActionEntry wins over a directory, so (action, folder) gives -1.
     */
    public static int compareDirFile(ExplorerEntry o1, ExplorerEntry o2) {
        int result = 0;
        if (o1 instanceof ActionEntry && !(o2 instanceof ActionEntry)) {
            result = -1;
        }
        else if (!(o1 instanceof ActionEntry) && o2 instanceof ActionEntry) {
            result = 1;
        }
        else if (o1.isDirectory() && !o2.isDirectory()) {
            result = -1;
        }
        else if (!o1.isDirectory() && o2.isDirectory()) {
            result = 1;
        }
        return result;
    }

    public static int compareName(ExplorerEntry o1, ExplorerEntry o2) {
        return compareString(o1.getName(), o2.getName());
    }

    /**
     * Gives -1 or 1 only when exactly one side is null. A result of 0 means both are null or both
     * are present, and callers must tell those apart themselves.
     */
    public static int compareNull(Object o1, Object o2) {
        int result = 0;
        if (o1 == null || o2 == null) {
            if (o1 == null && o2 != null) {
                result = -1;
            }
            else if (o1 != null && o2 == null) {
                result = 1;
            }
        }
        return result;
    }

    /**
     * Null sorts before any string; otherwise case is ignored, so "abc" and "ABC" compare as 0.
     */
    public static int compareString(String s1, String s2) {
        int result = compareNull(s1, s2);
        if (result == 0) {
            result = s1.compareToIgnoreCase(s2);
        }
        return result;
    }

}
