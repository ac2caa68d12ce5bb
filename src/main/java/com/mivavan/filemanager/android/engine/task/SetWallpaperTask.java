/*
 * Sets the system wallpaper from a local image file on a background task. setWallpaper accepts
 * only entries typed as images on the local file protocol and reports anything else straight to
 * the callback. Task takes read permission, decodes the file to a bitmap, hands it to
 * WallpaperManager and restores the permission in a finally block.
 */
package com.mivavan.filemanager.android.engine.task;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.mivavan.explorer.local.root.PermissionModifier;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.utils.BitmapUtils;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public class SetWallpaperTask {

    public static void setWallpaper(Context context, final TaskCallBack.SimpleTaskCallback<Void> callback, ExplorerEntry file) {
        if (file.getType() == FileType.IMAGE && file.getProtocolType() == ProtocolType.FILE) {
            new Task(context).setCallback(callback).execute(file);
        } else {
            callback.onFail(new Throwable(context.getString(R.string.invalid_parameter)));
        }
    }

    private static class Task extends BaseTask.SimpleTask<ExplorerEntry, Void> {
        Context context;
        public Task(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(final ExplorerEntry... params) {
            PermissionModifier permission = new PermissionModifier();
            try {
                ExplorerEntry file = params[0];
                if (permission.getReadPermission(file)) {
                    // A null bitmap, meaning the file could not be decoded, is reported as a
                    // failed wallpaper change.
                    Bitmap wallpaper = BitmapUtils.decodeFile(params[0]);
                    if (wallpaper != null) {
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
                        wallpaperManager.setBitmap(wallpaper);
                        // The bitmap is recycled only after setBitmap returns, so its pixel memory
                        // is freed once the wallpaper has been set; if setBitmap throws, it is not
                        // recycled here.
                        wallpaper.recycle();
                    } else {
                        fail(context.getString(R.string.set_wallpaper_failed));
                    }
                } else {
                    fail(context.getString(R.string.msg_not_enough_permission));
                }

            } catch (IOException ex) {
                fail(ex);
            } finally {
                permission.restorePermission();
            }
            return null;
        }

    }
}
