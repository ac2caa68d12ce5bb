/*
 * Wraps AsyncTask so that subclasses do background work and report progress, a result or a failure
 * to one optional TaskCallBack on the UI thread. A subclass calls fail while working to mark the
 * run as failed. onPostExecute then sends the stored error to onFail instead of sending the result
 * to onSuccess, and both finished and cancelled runs end with the callback's onPostExecute.
 * onPreExecute only reaches a callback that was set before the task started. TimeoutThread cancels
 * a task that is still running after a set delay, and holds the task only through a soft
 * reference.
 */
package com.mivavan.explorer.core.util.asynctask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.lang.ref.SoftReference;

public abstract class BaseTask<Params, Report, Result> extends AsyncTask<Params, Report, Result> {
    /**
     * Set on the UI thread when the task finishes or is cancelled; TimeoutThread reads it to
     * decide whether a cancel is still needed.
     */
    private boolean mIsDone = false;

    protected TaskCallBack<Report, Result> mCallback;
    private Context mContext = null;
    private Throwable mError = null;
    private boolean mIsFailed = false;

    protected BaseTask(Context context) {
        mContext = context;
    }

    /**
     * From Honeycomb on, runs on the shared thread pool so several tasks can run at once; older
     * releases fall back to plain execute.
     */
    @SuppressLint("NewApi")
    public void executeOnExecutor(Params... params) {
        params = typed(params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        else
            execute(params);
    }

    /**
     * A caller that holds the task or its callback raw passes a plain Object[], which AsyncTask
     * would hand to a doInBackground typed for another array; the entries are copied into an array
     * of the type that doInBackground declares.
     */
    @SuppressWarnings("unchecked")
    private Params[] typed(Params[] params) {
        // Walks from the runtime class up to, but not including, BaseTask, and uses the first
        // doInBackground with one array parameter whose element type is not Object. For example, a
        // subclass declaring doInBackground(String...) gets a String[] copy. If no such method is
        // found, the array is returned as passed.
        for (Class<?> c = getClass(); c != BaseTask.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
                Class<?> type = m.getParameterTypes().length == 1 ? m.getParameterTypes()[0].getComponentType() : null;
                if (m.getName().equals("doInBackground") && type != null && type != Object.class) {
                    Object[] copy = (Object[]) java.lang.reflect.Array.newInstance(type, params.length);
                    System.arraycopy(params, 0, copy, 0, params.length);
                    return (Params[]) copy;
                }
            }
        }
        return params;
    }

    protected final void fail(int id) {
        fail(mContext.getString(id));
    }

    protected final void fail(String msg) {
        fail(new Throwable(msg));
    }

    /**
     * Only records the error, and a later call replaces an earlier one; the background work keeps
     * running until doInBackground returns, and onPostExecute reports it.
     */
    protected final void fail(Throwable err) {
        this.mIsFailed = true;
        this.mError = err;
    }

    protected Context getContext() {
        return mContext;
    }

    public boolean isDone() {
        return mIsDone;
    }

    public boolean isFailed() {
        return mIsFailed;
    }

    @Override
    protected void onPostExecute(Result result) {
        this.mIsDone = true;

        // A failed run reaches only onFail, whatever result doInBackground returned.
        if (!isCancelled() && mCallback != null) {

            if (mIsFailed)
                mCallback.onFail(mError);
            else
                mCallback.onSuccess(result);

        }

        // Called whether or not the run failed, so the callback can end any pending UI state in
        // one place.
        if (mCallback != null)
            mCallback.onPostExecute();
    }

    @Override
    protected void onCancelled() {
        // A cancelled run skips onFail and onSuccess and only gets the closing onPostExecute.
        this.mIsDone = true;

        if (mCallback != null)
            mCallback.onPostExecute();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (mCallback != null)
            mCallback.onPreExecute();
    }

    @SuppressWarnings({"unchecked"})
    @Override
    protected void onProgressUpdate(Report... values) {
        // Only the first value of each publishProgress call is forwarded, so callers must pass at
        // least one value.
        if (mCallback != null)
            mCallback.onReport(values[0]);
    }

    /**
     * Returns this so that the callback can be set and the task started in one chain.
     */
    public final BaseTask<Params, Report, Result> setCallback(TaskCallBack<Report, Result> callback) {
        mCallback = callback;
        return this;
    }

    /**
     * An interrupt, such as the one from cancel(true), is printed and swallowed, so the work after
     * the sleep continues and should check isCancelled itself.
     */
    protected void trySleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixes Report to Void for tasks that never publish progress.
     */
    public static abstract class SimpleTask<Params, Result> extends BaseTask<Params, Void, Result> {
        protected SimpleTask(Context context) {
            super(context);
        }
    }

    /**
     * Started next to a task, it waits the given milliseconds and then cancels the task with
     * interruption if it has neither finished nor been cancelled. If the task has already been
     * collected, nothing happens. Any exception, including an interrupt of this thread, ends it
     * silently.
     */
    public static class TimeoutThread extends Thread {
        final SoftReference task;
        final long time;

        public TimeoutThread(BaseTask<?, ?, ?> task, long time) {
            this.task = new SoftReference(task);
            this.time = time;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(time);

                final BaseTask<?, ?, ?> t = (BaseTask<?, ?, ?>) task.get();

                if (t != null && !t.isCancelled() && !t.isDone()) {
                    t.cancel(true);
                }
            } catch (Throwable e) {
                // ignored
            }
        }

    }
}
