/*
 * Built with hideHidden false, the filter passes every entry; with true, it rejects exactly those
 * that report isHidden.
 */
package com.mivavan.explorer.core.fs.filter;

import android.content.Context;

import com.mivavan.explorer.core.fs.ExplorerEntry;

/**
 * Drops hidden entries when told to hide them.
 */
public class FileHiddenFilter extends AbsFileFilter {
    private final boolean mHideHidden;

    public FileHiddenFilter(Context context, boolean hideHidden) {
        super(context);
        mHideHidden = hideHidden;
    }

    @Override
    public boolean isValid(ExplorerEntry entry) {
        return !mHideHidden || !entry.isHidden();
    }
}
