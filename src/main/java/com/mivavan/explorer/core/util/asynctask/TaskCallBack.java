package com.mivavan.explorer.core.util.asynctask;

public interface TaskCallBack {
    public void onFail(Throwable err);
    public void onPostExecute();
    public void onPreExecute();
    public void onReport(Object progress);
    public void onSuccess(Object result);

    /**
     * Only the lifecycle hooks default to no-ops; onFail, onReport and onSuccess stay abstract.
     */
    public abstract class LazyTaskCallback implements TaskCallBack {

        @Override
        public void onPostExecute() {

        }

        @Override
        public void onPreExecute() {

        }

    }

    public abstract class SimpleTaskCallback implements TaskCallBack {

        @Override
        public void onPostExecute() {

        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onReport(Object progress) {
            // Any non-null progress fails this cast, so only null reports get through.
            onReport((Void) progress);
        }

        public void onReport(Void progress) {

        }

    }
}
