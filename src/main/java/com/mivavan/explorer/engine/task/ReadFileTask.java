/*
 * Starts a ReadFileTaskWorker for one entry in the given encoding, passing an empty parameter
 * array; the worker returns the text as its result.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

public class ReadFileTask {

    public static void readFile(Context context, ExplorerEntry entry, String encoding, TaskCallBack.SimpleTaskCallback callback) {
        new ReadFileTaskWorker(context, entry, encoding)
            .setCallback(callback).executeOnExecutor(new Void[0]);
    }
}
