/*
 * Keeps only entries that report isDirectory, through AbsFileFilter's filter loop.
 */
package com.mivavan.explorer.core.fs.filter;

import android.content.Context;

import com.mivavan.explorer.core.fs.ExplorerEntry;

public class DirectoryOnlyFilter extends AbsFileFilter {
    public DirectoryOnlyFilter(Context context) {
        super(context);
    }

    @Override
    public boolean isValid(ExplorerEntry entry) {
        return entry.isDirectory();
    }
}
