/*
 * Copies entries into a destination directory on a background task, reporting each local entry as
 * it is copied. copy rejects an empty source array or a non-directory destination before starting.
 * The Task then checks the destination against the sources, acquires write permission on it, and
 * walks the sources. Local-to-local pairs go through a recursive copy, and any pair with a
 * non-local side is handed to the remote service if the factory supports it. The destination
 * permission is restored in finally, whichever path the task takes.
 */
package com.mivavan.filemanager.android.engine.task;

import android.content.Context;
import android.util.Log;

import com.mivavan.explorer.local.root.FileSysModifier;
import com.mivavan.explorer.local.root.PermissionModifier;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.utils.FileUtils;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.util.ServiceIntents;

import java.io.File;

public class CopyTask {
    /**
     * Set only when copy starts a task; cancel acts on it.
     */
    private Task mTask;

    public void copy(Context context, TaskCallBack<ExplorerEntry, Void> callback,
                     ExplorerEntry[] srcFiles, ExplorerEntry desDirectory) {
        // invalid input
        if (srcFiles.length == 0 || !desDirectory.isDirectory()) {
            callback.onFail(new Throwable(context.getString(R.string.invalid_parameter)));
        } else {
            mTask = new Task(context);
            mTask.setCallback(callback).execute(new ParameterHolder(srcFiles, desDirectory));
        }
    }

    /**
     * cancel(false) does not interrupt the work; the loops see isCancelled and stop before the
     * next entry.
     */
    public void cancel() {
        mTask.cancel(false);
    }

    private static class Task extends BaseTask<ParameterHolder, ExplorerEntry, Void> {
        private PermissionModifier dstPermission = new PermissionModifier();
        private PermissionModifier srcPermission = new PermissionModifier();
        private Context context;

        public Task(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(ParameterHolder... params) {
            ExplorerEntry desDir = params[0].desFile;
            ExplorerEntry[] srcFiles = params[0].srcFiles;

            try {
                // These failures do not return, but the loop checks isFailed before each source,
                // so nothing is copied after them.
                if (FileUtils.isChild(desDir, srcFiles)) {
                    fail(new Throwable(context.getString(R.string.msg_is_src_subdirectory)));
                } else if (FileUtils.isSameDirectory(desDir, srcFiles)) {
                    fail(new Throwable(context.getString(R.string.msg_is_src_directory)));
                }

                if (!dstPermission.getWritePermission(desDir)) {
                    fail(context.getString(R.string.msg_not_enough_permission));
                } else {
                    for (ExplorerEntry src : srcFiles) {

                        if (isCancelled() || isFailed())
                            return null;

                        // For example, a local file copied into a local folder goes through
                        // onCopyLocal. If either side has another protocol, the copy is submitted
                        // to the service and runs outside this task, so no progress is published
                        // for it.
                        if (src.getProtocolType() == ProtocolType.FILE && desDir.getProtocolType() == ProtocolType.FILE) {
                            onCopyLocal(src, desDir);
                        } else {
                            if (!MasterFactory.getInstance().canCopy(src, desDir)) {
                                fail(context.getString(R.string.operation_not_supported));
                                return null;
                            } else {
                                Log.e("DEVTAG", "SRC " + src.getPath());
                                Log.e("DEVTAG", "DST " + desDir.getPath());
                                // use remote service to copy
                                ServiceIntents.submitCopy(context, src.getPath(), desDir.getPath(), 4, true);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                fail(e);
            } finally {
                dstPermission.restorePermission();
            }
            return null;
        }

        /**
         * Copies one entry and recurses into directories. Each call checks for cancellation and
         * failure first, so once a fail is recorded, deeper recursive calls return at once.
         */
        private void onCopyLocal(ExplorerEntry srcFile, ExplorerEntry desDir) {
            if (isCancelled() || isFailed()) {
                return;
            }

            try {
                publishProgress(srcFile);

                if (!srcPermission.getReadPermission(srcFile)) {
                    fail(context.getString(R.string.msg_not_enough_permission));
                    return;
                }

                // For example, desDir "/sdcard/Docs" and source "a.txt" give "/sdcard/Docs/a.txt".
                String newPath = desDir.getPath() + File.separatorChar + srcFile.getName();
                if (srcFile.isDirectory()) {
                    if (!FileSysModifier.makeDir(newPath)) {
                        fail(context.getString(R.string.msg_there_error_copy, srcFile.getPath()));
                    }

                    for (ExplorerEntry file : srcFile.getChilds()) {
                        // Children are copied into an entry created for the new directory path, so
                        // the recursion targets the copy rather than the source.
                        this.onCopyLocal(file, MasterFactory.getInstance().create(newPath));
                    }
                } else {
                    if (!FileSysModifier.copy(srcFile.getPath(), newPath)) {
                        fail(context.getString(R.string.msg_there_error_copy, srcFile.getPath()));
                    }
                }
            } catch (Exception e) {
                fail(e);
            } finally {
                srcPermission.restorePermission();
            }
        }

        /**
         * Forwards each entry published by onCopyLocal to the caller's onReport.
         */
        @Override
        protected void onProgressUpdate(ExplorerEntry... values) {
            mCallback.onReport(values[0]);
        }

    }

    /**
     * Carries the arguments of copy into execute as a single value.
     */
    private static class ParameterHolder {
        public ExplorerEntry[] srcFiles;
        public ExplorerEntry desFile;

        public ParameterHolder(ExplorerEntry[] src, ExplorerEntry des) {
            this.srcFiles = src;
            this.desFile = des;
        }
    }
}
