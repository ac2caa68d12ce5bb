package com.mivavan.explorer.ui.fragment;

import android.content.Context;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.filter.AbsFileFilter;
import com.mivavan.explorer.core.fs.local.compressed.CompressedEntry;

/**
 * Filter used for paste destinations. It rejects MIVAVAN entries and CompressedEntry instances
 * under FILE, and accepts everything else. A null entry throws on getProtocolType().
 */
public class ActionExcutorFragment$FilterToPaste extends AbsFileFilter {
    public ActionExcutorFragment$FilterToPaste(Context context) {
        super(context);
    }

    public boolean isValid(ExplorerEntry entry) {
        switch (entry.getProtocolType()) {
            case MIVAVAN:
                return false;
            case FILE:
                if (entry instanceof CompressedEntry) {
                    return false;
                }
                return true;
            default:
                return true;
        }
    }
}
