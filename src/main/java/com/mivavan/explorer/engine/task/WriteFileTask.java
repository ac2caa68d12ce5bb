/*
 * Starts a WriteFileTaskWorker that writes the given text in the given encoding to the entry,
 * which is passed as the worker's single parameter.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

public class WriteFileTask {

    public static void write(Context context, ExplorerEntry entry, String contentToWrite, String encoding, TaskCallBack.SimpleTaskCallback callback) {
            new WriteFileTaskWorker(context, contentToWrite, encoding)
                    .setCallback(callback).executeOnExecutor(new ExplorerEntry[]{entry});
    }
}
