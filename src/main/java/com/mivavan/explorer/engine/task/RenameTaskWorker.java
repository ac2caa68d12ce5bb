/*
 * Renames one entry in place, after checking that no sibling already uses the new name and that
 * the entry is writable. For local entries, the media store is then asked to rescan both the
 * entry's path and the parent path joined with newName.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.local.root.PermissionModifier;
import com.mivavan.explorer.core.util.MediaStoreScanScanner;
import com.mivavan.explorer.core.util.asynctask.BaseTask;

import java.io.IOException;

class RenameTaskWorker extends BaseTask {
    ExplorerEntry entry;
    String newName;

    public RenameTaskWorker(Context context, ExplorerEntry entry, String newName) {
        super(context);
        this.entry = entry;
        this.newName = newName;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground((Void[]) params);
    }

    protected Void doInBackground(Void... voids) {
        try {
            // Any error while reaching the parent or listing its children stops the rename with
            // that exception, before write access is checked.
            if (entry.getQuickParent(getContext()).isChildExisted(getContext(), newName)) {
                fail(R.string.err_name_existed);
                return null;
            }
        } catch (Exception ex) {
            fail(ex);
            return null;
        }

        try {
            if (PermissionModifier.canWrite(entry)) {
                entry.renameTo(newName);

                if (entry instanceof LocalEntry) {
                    // Passing the parent path with newName gives the scanner the renamed file's
                    // new location, alongside entry.getPath().
                    new MediaStoreScanScanner(getContext())
                         .addPath(entry.getPath())
                         .addPath(entry.getParentPath(), newName)
                         .performScan();
                }
            } else
                fail(R.string.err_permission);

        } catch (IOException e) {
            fail(R.string.err_failed_perform);
        }

        return null;
    }
}
