/*
 * Starts a RenameTaskWorker that renames one entry to newName and reports to the callback, passing
 * an empty parameter array.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

public class RenameTask {
    public static void rename(Context context, TaskCallBack callback, ExplorerEntry entry, String newName) {
        new RenameTaskWorker(context, entry, newName)
            .setCallback(callback)
            .executeOnExecutor(new Void[0]);
    }
}
