package com.mivavan.explorer.core.fs.filter;

import android.content.Context;

import com.mivavan.explorer.core.fs.ExplorerEntry;

import java.util.ArrayList;

/**
 * Keeps the entries that pass isValid. Subclasses that change their rules call onFilterChanged.
 */
public abstract class AbsFileFilter {
    protected final Context mContext;

    public AbsFileFilter(Context context) {
        mContext = context;
    }

    public abstract boolean isValid(ExplorerEntry entry);

    /**
     * @return A new list; the given one is left as it is.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public ArrayList filter(ArrayList entries) {
        ArrayList result = new ArrayList();
        for (Object entry : entries) {
            if (isValid((ExplorerEntry) entry))
                result.add(entry);
        }
        return result;
    }

    public ArrayList<ExplorerEntry> filter(ExplorerEntry[] entries) {
        return filter(new ArrayList<ExplorerEntry>(java.util.Arrays.asList(entries)));
    }

    protected void onFilterChanged() {
    }
}
