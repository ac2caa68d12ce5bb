/*
 * Decodes the chosen image and sets it as the system wallpaper through WallpaperManager. The entry
 * is resolved with FileUtils.getEntry and must pass the read check. A refused read, a null bitmap,
 * an exception or running out of memory each ends in a reported failure.
 */
package com.mivavan.explorer.engine.task;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.root.PermissionModifier;
import com.mivavan.explorer.core.util.BitmapUtils;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.utils.FileUtils;

class SetWallpaperTaskWorker extends BaseTask.SimpleTask{
    public SetWallpaperTaskWorker(Context context) {
        super(context);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground((ExplorerEntry[]) params);
    }

    protected Void doInBackground(ExplorerEntry... params) {
        try {
            ExplorerEntry src = FileUtils.getEntry(params[0]);
            if (PermissionModifier.canRead(src)) {
                Bitmap bitmap = BitmapUtils.decodeFile(src);

                if (bitmap != null) {
                    WallpaperManager wpm = WallpaperManager.getInstance(getContext());
                    wpm.setBitmap(bitmap);
                    // Recycling right after setBitmap frees the bitmap's pixel memory before the
                    // task returns.
                    bitmap.recycle();
                } else
                    fail(R.string.err_set_wallpaper);
            } else
                fail(R.string.err_permission);

        } catch (OutOfMemoryError t) {
            fail(R.string.err_out_of_memory);
            // After the out-of-memory failure, this requests a garbage collection before the task
            // returns.
            System.gc();
        } catch (Exception e) {
            fail(e);
        }
        return null;
    }
}
