/*
 * Rejects a null or empty selection through the callback straight away; otherwise it starts a
 * DeleteTaskWorker and keeps it so cancel can stop it.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

public class DeleteTask {
    private DeleteTaskWorker mTask;

    public void cancel() {
        // Passing false asks the worker to stop without interrupting it.
        mTask.cancel(false);
    }

    public void delete(Context context, TaskCallBack callback, ExplorerEntry... sources) {
        if (sources == null || sources.length == 0) {
            callback.onFail(new Throwable(context.getString(R.string.err_invalid_parameter)));
            return;
        }

        mTask = new DeleteTaskWorker(context);
        mTask.setCallback(callback).executeOnExecutor(sources);
    }
}
