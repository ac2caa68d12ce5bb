/*
 * Lists a browsable entry's children on a background task, sharing a path-keyed cache with other
 * browse tasks. browse rejects entries that cannot be browsed and otherwise starts a Task. The
 * Task waits while another task is loading the same path, then reads the cache; on a miss it locks
 * the path, loads, stores and unlocks it. The hidden and directory-only filters run after caching,
 * so the cache keeps the list as it was loaded.
 */
package com.mivavan.filemanager.android.engine.task;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.explorercore.util.filter.DirectoryOnlyFilter;
import com.mivavan.explorercore.util.filter.FileHiddenFilter;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.cache.ExplorerCache;

import java.io.IOException;
import java.util.ArrayList;

public class BrowseTask {

    /**
     * Reports failure on the callback at once when the entry cannot be browsed; otherwise the
     * result comes through the task callback.
     */
    public static void browse(Context context, ExplorerEntry entry, boolean showHiddenFile, boolean showDirectoryOnly,
                              TaskCallBack.SimpleTaskCallback<ArrayList<ExplorerEntry>> callback) {
        if (!entry.canBrowse()) {
            callback.onFail(new Throwable(context.getString(R.string.invalid_parameter)));
        } else {
            new Task()
                    .setCallback(callback)
                    .execute(new ParameterHolder(entry, showHiddenFile, showDirectoryOnly));

        }
    }

    /**
     * Returns early if interrupted, and the polling loop then checks the cache again.
     */
    private static void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
        }
    }

    private static class ParameterHolder {
        ExplorerEntry entry;
        boolean showHidden;
        boolean showDirectoryOnly;

        public ParameterHolder(ExplorerEntry entry, boolean showHidden, boolean showDirectoryOnly) {
            this.entry = entry;
            this.showHidden = showHidden;
            this.showDirectoryOnly = showDirectoryOnly;
        }
    }

    private static class Task extends BaseTask.SimpleTask<ParameterHolder, ArrayList<ExplorerEntry>> {

        /**
         * Obtained through getInstance, so locks and entries placed by one task are seen by other
         * tasks using the same cache.
         */
        ExplorerCache.BrowseCache mCache = ExplorerCache.BrowseCache.getInstance();

        @Override
        protected ArrayList<ExplorerEntry> doInBackground(ParameterHolder... params) {
            ExplorerEntry browseEntry = params[0].entry;
            boolean showHidden = params[0].showHidden;
            boolean showDirectoryOnly = params[0].showDirectoryOnly;

            String cacheKey = browseEntry.getPath();
            ArrayList<ExplorerEntry> childs = null;

            // wait until another task has finished loading the same path
            while (mCache.isProgressing(cacheKey)) {
                sleep(30);
            }

            childs = (ArrayList<ExplorerEntry>) mCache.get(cacheKey);

            if (childs == null) {
                // Marks the path as in progress so concurrent tasks wait in the loop above instead
                // of loading it too. The unlock sits in finally so that a failed load does not
                // leave them waiting.
                mCache.lock(cacheKey);

                try {
                    childs = browseEntry.getChilds();
                    mCache.put(cacheKey, childs);
                } catch (IOException e) {
                    fail(e);
                    childs = null;
                } finally {
                    mCache.unlock(cacheKey);
                }
            }

            // Null means the load failed, so filtering runs only on a real list. For example,
            // showHidden false with showDirectoryOnly true first removes hidden entries and then
            // removes non-directories.
            if (childs != null) {
                if (!showHidden)
                    childs = new FileHiddenFilter(true).filter(childs);

                if (showDirectoryOnly)
                    childs = new DirectoryOnlyFilter().filter(childs);
            }
            return childs;
        }

    }
}
