/*
 * Hooks that BaseTask calls on the UI thread. onPreExecute comes first, then onReport for each
 * progress update, then one of onSuccess or onFail unless the task was cancelled, and
 * onPostExecute last in every run.
 */
package com.mivavan.explorer.core.util.asynctask;

public interface TaskCallBack<Report, Result> {
    public void onFail(Throwable err);
    public void onPostExecute();
    public void onPreExecute();
    public void onReport(Report progress);
    public void onSuccess(Result result);

    /**
     * Gives empty start and end hooks, leaving onFail, onReport and onSuccess to subclasses.
     */
    public abstract class LazyTaskCallback<Report, Result> implements TaskCallBack<Report, Result> {

        @Override
        public void onPostExecute() {

        }

        @Override
        public void onPreExecute() {

        }

    }

    /**
     * Meant for Void-progress tasks such as SimpleTask, so only onFail and onSuccess remain to
     * implement.
     */
    public abstract class SimpleTaskCallback<Result> implements TaskCallBack<Void, Result> {

        @Override
        public void onPostExecute() {

        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onReport(Void progress) {

        }

    }
}
