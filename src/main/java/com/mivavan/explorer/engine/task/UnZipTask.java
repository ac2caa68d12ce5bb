/*
 * Extracts archives into a directory. It first checks that at least one source was given and that
 * the destination is a directory, then runs an UnZipTaskWorker and keeps it so cancel can reach
 * it.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

/***
 * Execute unzip task
 */

public class UnZipTask {

    private UnZipTaskWorker mTask;

    public void cancel() {
        // cancel does nothing if unzip was never started or its check rejected the input.
        if (mTask != null) {
            mTask.cancel(false);
        }
    }

    public void unzip(Context context, TaskCallBack callback, ExplorerEntry desDirectory, ExplorerEntry... sources) {
        //sanity check
        if (sources.length == 0 || !desDirectory.isDirectory()) {
            callback.onFail(new Throwable(context.getString(R.string.err_invalid_parameter)));
            return;
        }

        mTask = new UnZipTaskWorker(context, desDirectory);
        mTask.setCallback(callback).executeOnExecutor(sources);
    }
}
