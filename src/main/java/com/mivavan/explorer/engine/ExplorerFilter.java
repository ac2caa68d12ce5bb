/*
 * Filters explorer entries by a case-insensitive name substring and an optional file type. Each
 * setter stores its criterion, recomputes isFiltered and, when asked, calls the onFilterChanged
 * hook, which is empty here and left to subclasses.
 */
package com.mivavan.explorer.engine;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.filter.AbsFileFilter;

import java.util.Locale;

public class ExplorerFilter extends AbsFileFilter {
    private FILETYPE fileType;
    private boolean isFiltered = false;
    private String key;

    public ExplorerFilter(Context context) {
        super(context);
        this.isFiltered = false;
    }

    private void checkFilter() {
        // Filtering is on when the key is non-empty or a type is set; with both cleared, isValid
        // accepts every entry.
        this.isFiltered = !TextUtils.isEmpty(this.key) || this.fileType != null;
    }

    public FILETYPE getFileType() {
        return this.fileType;
    }

    public String getFilter() {
        return this.key;
    }

    public boolean isValid(ExplorerEntry entry) {
        if (this.isFiltered) {
            // Name and key are both lowercased with Locale.US, so the match ignores case.
            if (!TextUtils.isEmpty(this.key) && !entry.getName().toLowerCase(Locale.US).contains(this.key.toLowerCase(Locale.US))) {
                return false;
            }
            // Directories skip the type check. For example, with a type set and an empty key,
            // every folder passes.
            if (!entry.isDirectory() && this.fileType != null && entry.getType() != this.fileType) {
                return false;
            }
        }
        return true;
    }

    protected void onFilterChanged() {
    }

    /**
     * With doFilter false the key is stored without notifying, so both criteria can be set before
     * a single notification.
     */
    public ExplorerFilter setFilter(String key, boolean doFilter) {
        this.key = key;
        checkFilter();
        if (doFilter) {
            onFilterChanged();
        }
        return this;
    }

    public ExplorerFilter setMimetype(FILETYPE mime, boolean doFilter) {
        this.fileType = mime;
        checkFilter();
        if (doFilter) {
            onFilterChanged();
        }
        return this;
    }
}
