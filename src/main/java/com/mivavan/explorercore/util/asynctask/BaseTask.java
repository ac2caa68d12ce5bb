/*
 * Wraps AsyncTask so subclasses report their outcome through a TaskCallBack instead of handling
 * results themselves. Background code calls fail(...) to record an error, and onPostExecute then
 * marks the task done and routes to onFail or onSuccess unless the task was cancelled. Progress
 * values go to onReport, and ExcutorHelper starts any AsyncTask on the thread pool where the
 * platform allows it.
 */
package com.mivavan.explorercore.util.asynctask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

@SuppressWarnings({"unchecked", "hiding"})
abstract public class BaseTask<Params, Report, Result> extends AsyncTask<Params, Report, Result> {

    // Base for tasks that publish no progress, with Report fixed to Void.
    public abstract static class SimpleTask<Params, Result> extends BaseTask<Params, Void, Result> {
        protected SimpleTask(Context context) {
            super(context);
        }
    }

    private Context mContext = null;
    // Optional; while it is null, progress and results are dropped.
    protected TaskCallBack<Report, Result> mCallback;
    private Throwable mError = null;
    private boolean mIsFailed = false;
    private boolean mIsDone = false;

    protected BaseTask(Context context) {
        this.mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    public final BaseTask<Params, Report, Result> setCallback(
            TaskCallBack<Report, Result> callback) {
        this.mCallback = callback;
        return this;
    }

    @Override
    protected void onProgressUpdate(Report... values) {
        // Only the first value of each publishProgress batch is forwarded.
        if (mCallback != null)
            mCallback.onReport(values[0]);
    }

    @Override
    final protected void onPostExecute(Result result) {
        // Done is set even for cancelled tasks, but their callback is skipped. mIsFailed chooses
        // between onFail and onSuccess, so the result is ignored once fail was called.
        mIsDone = true;
        if (!this.isCancelled() && mCallback != null) {
            if (mIsFailed) {
                mCallback.onFail(mError);
            } else {
                mCallback.onSuccess(result);
            }
        }
    }

    protected final void fail(int msgResId) {
        fail(mContext.getString(msgResId));
    }

    protected final void fail(String message) {
        fail(new Throwable(message));
    }

    // Only records the error; the task keeps running, and the callback fires after doInBackground
    // returns.
    protected final void fail(Throwable e) {
        mIsFailed = true;
        mError = e;
    }

    public boolean isFailed() {
        return mIsFailed;
    }

    public boolean isDone() {
        return mIsDone;
    }

    public static class ExcutorHelper {

        @SuppressLint("NewApi")
        public static <P> void executeParallel(AsyncTask<P, ?, ?> task,
                                               P... params) {
            // From API 11, execute runs tasks one at a time, so executeOnExecutor with the thread
            // pool is used there to let tasks run in parallel.
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                task.execute(params);
            }
        }
    }

    protected void trySleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

}
