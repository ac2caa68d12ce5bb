/*
 * Starts SetWallpaperTaskWorker only for an entry that is an image on the FILE protocol. Any other
 * type or protocol fails through the callback with the invalid-parameter message, and no worker is
 * started.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

public class SetWallpaperTask {

    public static void setWallpaper(Context context, TaskCallBack.SimpleTaskCallback callback, ExplorerEntry entry) {
        if (entry.getType() != FILETYPE.IMAGE ||
                entry.getProtocolType() != ProtocolType.FILE) {
            callback.onFail(new Throwable(context.getString(R.string.err_invalid_parameter)));
            return;
        }

        new SetWallpaperTaskWorker(context).setCallback(callback).executeOnExecutor(new ExplorerEntry[]{entry});
    }
}
