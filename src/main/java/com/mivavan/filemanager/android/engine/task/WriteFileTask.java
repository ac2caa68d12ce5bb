/*
 * Replaces a file's contents with a string encoded in a given character set, on a background task
 * that reports to a simple callback. Task takes write permission on the entry, writes all the
 * bytes in one call and restores the permission in a finally block.
 */
package com.mivavan.filemanager.android.engine.task;

import android.content.Context;

import com.mivavan.common.asyncTask.BaseTask;
import com.mivavan.common.asyncTask.TaskCallBack;
import com.mivavan.explorer.local.root.PermissionModifier;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class WriteFileTask {

    public static void write(Context context, final ExplorerEntry file, final String content, final String encoding, final TaskCallBack.SimpleTaskCallback<Void> callback) {
        new Task(context).setCallback(callback).execute(new ParamHolder(file, content, encoding));
    }

    private static class Task extends BaseTask.SimpleTask<ParamHolder, Void> {
        private Context mContext;

        public Task(Context context) {
            mContext = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(ParamHolder... params) {
            ExplorerEntry file = params[0].file;
            String content = params[0].contentToWrite;
            String encoding = params[0].encoding;

            PermissionModifier permission = new PermissionModifier();
            try {
                if (permission.getWritePermission(file)) {
                    // Opens the path through the local file system, truncating any existing
                    // contents.
                    OutputStream outstream = new FileOutputStream(file.getPath());
                    try {
                        // An unknown encoding throws here and is reported through fail; the stream
                        // was already opened, so the file may be left empty.
                        outstream.write(content.getBytes(encoding));
                    } finally {
                        outstream.close();
                    }
                } else {
                    fail(new Throwable(mContext.getString(R.string.msg_not_enough_permission)));
                }
            } catch (Exception e) {
                // Any exception, including one from opening the stream, is passed to fail.
                fail(e);
            } finally {
               permission.restorePermission();
            }
            return null;
        }
    }

    private static class ParamHolder {
        ExplorerEntry file;
        String contentToWrite;
        String encoding;

        public ParamHolder(ExplorerEntry file, String content, String encoding) {
            this.file = file;
            this.contentToWrite = content;
            this.encoding = encoding;
        }
    }
}
