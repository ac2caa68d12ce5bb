/*
 * Copies one explorer entry into a new cache file on a background executor and returns a FileEntry
 * for the copy. createCacheCopy is the only way to build the task, and it passes the entry as its
 * single parameter; doInBackground checks read access and then copies.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.core.fs.local.root.FileSysModifier;
import com.mivavan.explorer.core.fs.local.root.PermissionModifier;
import com.mivavan.explorer.core.util.CacheUtils;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

public class CreateTempCopyTask extends BaseTask.SimpleTask {

    private CreateTempCopyTask(Context context) {
        super(context);
    }

    public static void createCacheCopy(Context context, ExplorerEntry entry, TaskCallBack.SimpleTaskCallback callback) {
        new CreateTempCopyTask(context)
                .setCallback(callback).executeOnExecutor(new ExplorerEntry[]{entry});
    }

    protected ExplorerEntry doInBackground(ExplorerEntry... params) {

        ExplorerEntry entry = params[0];
        ExplorerEntry result = null;

        String targetFilePath = CacheUtils.createNewCacheFilePath();

        try {
            // An unreadable source stops here with the permission error and a null result, before
            // any copy is attempted.
            if (!PermissionModifier.canRead(entry)) {
                fail(R.string.err_permission);
                return null;
            }

            FileSysModifier.copy(entry.getPath(), targetFilePath);

            result = new FileEntry(targetFilePath);

        } catch (Exception ex) {
            // Any exception from the check or the copy leaves result null, so the task returns
            // null along with the generic failure message.
            fail(R.string.err_failed_perform);
        }
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast holds because createCacheCopy always passes an ExplorerEntry[].
        return doInBackground((ExplorerEntry[]) params);
    }

}
