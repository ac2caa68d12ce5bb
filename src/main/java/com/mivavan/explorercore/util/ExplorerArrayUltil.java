/*
 * Array helpers for ExplorerEntry: joining two arrays or an array and one item, copying a prefix,
 * reading the last element, and turning a list or varargs into an array. The single-item union
 * wraps the item through the varargs toArray and hands it to the two-array union.
 */
package com.mivavan.explorercore.util;

import com.mivavan.explorercore.fs.ExplorerEntry;

import java.util.List;

public class ExplorerArrayUltil {

    public static ExplorerEntry[] union(ExplorerEntry[] array1, ExplorerEntry[] array2) {

        // Both null is an error; when only one is null, that other array itself is returned, not a
        // copy.
        if (array1 == null && array2 == null) {
            throw new RuntimeException("Cannot union two null array");
        }

        if (array1 == null) {
            return array2;
        } else if (array2 == null) {
            return array1;
        }

        int index = 0;
        // The result holds array1's entries, then array2's, keeping duplicates; lengths 2 and 3
        // give a 5-element array.
        ExplorerEntry[] files = new ExplorerEntry[array1.length + array2.length];

        for (ExplorerEntry file : array1) {
            files[index] = file;
            index++;
        }

        for (ExplorerEntry file : array2) {
            files[index] = file;
            index++;
        }

        return files;
    }

    public static ExplorerEntry[] union(ExplorerEntry[] array, ExplorerEntry item) {
        return union(array, toArray(item));
    }

    public static ExplorerEntry[] getItems(ExplorerEntry[] array, int length) {
        // A length over the array's size throws here; a negative length makes the array allocation
        // throw NegativeArraySizeException.
        if (length > array.length) {
            throw new RuntimeException("Invalid length");
        }
        ExplorerEntry[] files = new ExplorerEntry[length];
        for (int i = 0; i < length; i++) {
            files[i] = array[i];
        }

        return files;
    }

    public static ExplorerEntry getLast(ExplorerEntry[] array) {

        if (array.length == 0) {
            throw new RuntimeException("Array length is zero");
        }

        return array[array.length - 1];
    }

    public static ExplorerEntry[] toArray(List<? extends ExplorerEntry> list) {
        ExplorerEntry[] array = new ExplorerEntry[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }

        return array;
    }

    public static ExplorerEntry[] toArray(ExplorerEntry... items) {
        // The varargs array itself is returned.
        return items;
    }

}
