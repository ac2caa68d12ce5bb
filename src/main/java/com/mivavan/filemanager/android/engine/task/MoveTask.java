/*
 * Moves a batch of entries into one destination directory on a background task, reporting each
 * entry through the callback's onReport as it is handled. move checks the arguments and starts
 * Task with them wrapped in ParameterHolder. doInBackground rejects a destination inside or equal
 * to the sources' location and takes write permission on the destination. For each entry it then
 * chooses a same-partition rename, a recursive local move, or a copy submitted to a service.
 * Failures go through fail, and work stops at the next isCancelled/isFailed check rather than at
 * once.
 */
package com.mivavan.filemanager.android.engine.task;

import android.content.Context;

import com.mivavan.explorer.local.root.FileSysModifier;
import com.mivavan.explorer.local.root.PartitionManager;
import com.mivavan.explorer.local.root.PermissionModifier;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.utils.FileUtils;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.util.ServiceIntents;

import java.io.File;
import java.io.IOException;

public class MoveTask {
    /**
     * Holds the running task so cancel can reach it; it is set only when move passes its argument
     * checks.
     */
    private Task mTask;

    public void move(final Context context, final TaskCallBack<ExplorerEntry, Void> callback, final ExplorerEntry[] srcFiles, final ExplorerEntry desDirectory) {
        // Invalid arguments are reported straight to the callback on the calling thread, and no
        // task is created.
        if (srcFiles == null || srcFiles.length == 0 || desDirectory == null || !desDirectory.isDirectory()) {
            callback.onFail(new Throwable("Invalid parameter"));
            return;
        }
        mTask = new Task(context);
        mTask.setCallback(callback).execute(new ParameterHolder(srcFiles, desDirectory));
    }

    public void cancel() {
        // Running work is not interrupted; it stops at the next isCancelled check, which comes
        // before each top-level entry and at the start of each recursive local move.
        mTask.cancel(false);
    }

    private static class Task extends BaseTask<ParameterHolder, ExplorerEntry, Void> {

        private PermissionModifier dstPermission = new PermissionModifier();
        private PermissionModifier srcPermission = new PermissionModifier();

        private PartitionManager partitions = PartitionManager.getInstance();
        private Context context;

        public Task(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(ParameterHolder... params) {
            final ExplorerEntry[] srcFiles = params[0].srcFiles;
            final ExplorerEntry desDirectory = params[0].desDirectory;
            try {
                // fail does not leave this method; the isFailed check at the top of the loop is
                // what keeps any entry from being moved after these checks fail.
                if (FileUtils.isChild(desDirectory, srcFiles)) {
                    fail(new Throwable(context.getString(R.string.msg_is_src_subdirectory)));
                } else if (FileUtils.isSameDirectory(desDirectory, srcFiles)) {
                    fail(new Throwable(context.getString(R.string.msg_is_src_directory)));
                }

                if (dstPermission.getWritePermission(desDirectory)) {
                    for (final ExplorerEntry file : srcFiles) {
                        if (isCancelled() || isFailed()) {
                            return null;
                        }
                        // On SD card paths a rename is tried first; if it returns false, the chain
                        // falls through to the local or copy branches.
                        if (FileUtils.isOnSDCard(file) && FileUtils.isOnSDCard(desDirectory) && onMoveByRename(file, desDirectory)) {
                            publishProgress(file);
                        } else if (file.getProtocolType() == ProtocolType.FILE && desDirectory.getProtocolType() == ProtocolType.FILE) {
                            onMoveLocal((LocalEntry) file, (LocalEntry) desDirectory);
                        } else if (MasterFactory.getInstance().canCopy(file, desDirectory)) {
                            // For example, directory /a/b and entry x.txt give /a/b/x.txt; the
                            // copy runs outside this task, so no progress is published for it
                            // here.
                            String path = desDirectory.getPath() + File.separatorChar + file.getName();
                            ServiceIntents.submitCopy(context, file.getPath(), path, 1, true);
                        } else {
                            // Thrown inside the loop, this lands in the catch below, so the
                            // remaining entries are skipped.
                            throw new IOException(context.getString(R.string.operation_not_supported));
                        }
                    }
                } else {
                    fail(context.getString(R.string.msg_not_enough_permission));
                }
            } catch (IOException ex) {
                fail(ex);
            }
            return null;
        }

        private void onMoveLocal(ExplorerEntry srcFile, ExplorerEntry desDir) {
            if (isCancelled() || isFailed()) {
                return;
            }

            try {
                // Progress for local moves is published here, once per entry including each child
                // of a copied directory.
                publishProgress(srcFile);
                if (!srcPermission.getReadWritePermission(srcFile)) {
                    fail(context.getString(R.string.msg_not_enough_permission));
                    return;
                }

                // A rename within one mount point moves a whole tree at once; only when it fails
                // is the directory rebuilt entry by entry.
                boolean isMoveByRename = onMoveByRename(srcFile, desDir);
                if (!isMoveByRename) {
                    String path = desDir.getPath() + File.separatorChar + srcFile.getName();
                    if (srcFile.isDirectory()) {
                        if (!FileSysModifier.makeDir(path)) {
                            fail(context.getString(R.string.msg_there_error_move, srcFile.getPath()));
                        }
                        // Each child is moved into the newly made directory; every recursive call
                        // starts with the cancel/failure check, so once anything fails the rest
                        // return without work.
                        for (ExplorerEntry file : srcFile.getChilds()) {
                            onMoveLocal(file, MasterFactory.getInstance().create(path));
                        }
                        // The source directory is deleted only after all children were handled and
                        // nothing failed or was cancelled, so a partial move leaves the source in
                        // place.
                        if (!isFailed() && !isCancelled()) {
                            srcFile.delete();
                        }
                    } else {
                        if (!FileSysModifier.move(srcFile.getPath(), path)) {
                            fail(context.getString(R.string.msg_there_error_move, srcFile.getPath()));
                        }
                    }
                }

            } catch (Exception ex) {
                fail(ex);

            } finally {
                srcPermission.restorePermission();
            }
        }

        /**
         * Returns true only when both paths resolve to the same mount path and the rename
         * succeeds; any exception while looking up partitions or renaming is swallowed and
         * reported as false, so the caller can fall back.
         */
        private boolean onMoveByRename(ExplorerEntry srcFile, ExplorerEntry desDir) {
            try {
                String fromMountPath = partitions.getPartition(srcFile.getPath()).getMountPath();
                String toMountPath = partitions.getPartition(desDir.getPath()).getMountPath();
                if (fromMountPath.equals(toMountPath)) {
                    String path = desDir.getPath() + File.separatorChar + srcFile.getName();
                    return FileSysModifier.rename(srcFile.getPath(), path);
                }
            } catch (Exception e) {
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(ExplorerEntry... values) {
            // Only the first value is forwarded, since every publishProgress call here passes one
            // entry.
            mCallback.onReport(values[0]);
        }
    }

    private static class ParameterHolder {
        public ExplorerEntry[] srcFiles;
        public ExplorerEntry desDirectory;

        public ParameterHolder(ExplorerEntry[] srcFiles, ExplorerEntry desDirectory) {
            this.srcFiles = srcFiles;
            this.desDirectory = desDirectory;
        }
    }

}
