/*
 * Replaces one entry's file with the held text in the held encoding, after getting write
 * permission on it for the duration of the write. The file is opened by path with
 * FileOutputStream, so the new bytes replace the old content. The outer finally restores the
 * permission on every path.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.root.PermissionModifier;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;

class WriteFileTaskWorker extends BaseTask.SimpleTask {

    String contentToWrite;
    String encoding;

    public WriteFileTaskWorker(Context context, String contentToWrite, String encoding) {
        super(context);

        this.contentToWrite = contentToWrite;
        this.encoding = encoding;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground((ExplorerEntry[]) params);
    }

    protected Void doInBackground(ExplorerEntry... params) {
        ExplorerEntry entry = FileUtils.getEntry(params[0]);

        PermissionModifier permissionModifier = new PermissionModifier(getContext());

        try {
            if (permissionModifier.getWritePermission(entry)) {
                OutputStream outputStream = new FileOutputStream(entry.getPath());
                try {
                    // An unknown encoding throws UnsupportedEncodingException here, and the catch
                    // below reports it as the generic write error.
                    outputStream.write(contentToWrite.getBytes(encoding));
                } finally {
                    // Closing here releases the file even when getBytes or write throws.
                    outputStream.close();
                }
            } else {
                fail(new Throwable(getContext().getString(R.string.err_permission)));
            }
        } catch (Exception e) {
            fail(getContext().getString(R.string.err_write_file));
        } finally {
            permissionModifier.restorePermission();
        }
        return null;
    }
}
