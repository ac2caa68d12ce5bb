/*
 * Moves a set of entries into a destination directory on a background task, reporting each locally
 * moved entry to the caller's callback. move checks its arguments and starts a Task, and cancel
 * asks that task to stop. For each source the task picks a strategy. A pair on the SD card is
 * renamed. A pair of file-protocol entries is moved locally: renamed within one partition,
 * otherwise recreated item by item. Any other pair that can be copied is handed to the copy
 * service. Local moves queue their old and new paths for one media store scan after the loop.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.local.root.FileSysModifier;
import com.mivavan.explorer.local.root.PartitionManager;
import com.mivavan.explorer.local.root.PermissionModifier;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.explorercore.util.MediaStoreScanScanner;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.util.ServiceIntents;

import java.io.File;
import java.io.IOException;

public class MoveTask {
    /**
     * Only the most recently started task is kept, so cancel reaches only the last move call.
     */
    private Task mTask;

    /**
     * Rejects a null or empty source array and a missing or non-directory destination through
     * callback.onFail, with no task started; because onFail is called directly here, callback must
     * not be null.
     */
    public void move(Context context, TaskCallBack<ExplorerEntry, Void> callback, ExplorerEntry []srcFiles, ExplorerEntry desDirectory) {
        if (srcFiles == null || srcFiles.length == 0
                || desDirectory == null || !desDirectory.isDirectory()) {
            callback.onFail(new Throwable(context.getString(R.string.err_invalid_parameter)));
        } else {
            mTask = new Task(context);
            mTask.setCallback(callback)
                    .execute(new ParameterHolder(srcFiles, desDirectory));
        }
    }

    public void cancel() {
        // The loops check isCancelled() between entries, so a move already under way finishes
        // before the task stops.
        if (mTask != null) mTask.cancel(false);
    }

    private static class Task extends BaseTask<ParameterHolder, ExplorerEntry, Void> {
        /**
         * srcPermission is restored at the end of every onMoveLocal call, while dstPermission is
         * asked for write access only once per run.
         */
        private PermissionModifier srcPermission, dstPermission;
        private PartitionManager partitions = PartitionManager.getInstance();

        public Task(Context context) {
            super(context);

            dstPermission = new PermissionModifier(context);
            srcPermission = new PermissionModifier(context);
        }

        @Override
        protected Void doInBackground(ParameterHolder... params) {
            ExplorerEntry[] srcFiles = FileUtils.getEntries(params[0].srcFiles);
            ExplorerEntry desDirectory = FileUtils.getEntry(params[0].desDirectory);
            MediaStoreScanScanner scanner = new MediaStoreScanScanner(getContext());

            try {
                // Moving a source into its own subtree or into the directory it already sits in is
                // reported as a failure before any permission is requested.
                if (FileUtils.isChild(desDirectory, srcFiles)) {
                    fail(R.string.err_is_src_subdirectory);
                } else if (FileUtils.isSameDirectory(desDirectory, srcFiles)) {
                    fail(R.string.err_is_src_directory);
                }

                // Write access on the destination is requested once for the whole batch; if it is
                // refused, no source is touched.
                if (dstPermission.getWritePermission(desDirectory)) {
                    for (ExplorerEntry src : srcFiles) {
                        // Stops at the first cancellation or failure, and entries already moved
                        // stay where they are.
                        if (isCancelled() || isFailed()) break;
                        // SD-card pairs go straight to onMoveByRename, without the permission
                        // request and progress report that onMoveLocal performs.
                        if (FileUtils.isOnSDCard(src.getPath()) && FileUtils.isOnSDCard(desDirectory.getPath())) {
                            onMoveByRename(src, desDirectory);
                        } else if (src.getProtocolType() == ProtocolType.FILE
                                && desDirectory.getProtocolType() == ProtocolType.FILE) {
                            onMoveLocal((LocalEntry) src, (LocalEntry) desDirectory);
                            // Queues both the vacated source path and the new path
                            // desDirectory/name for the scan after the loop.
                            scanner.addPath(src.getPath());
                            scanner.addPath(desDirectory.getPath(), src.getName());
                        } else if (MasterFactory.getInstance().canCopy(src, desDirectory)) {
                            // Delegated to a service request that completes outside this task, so
                            // no progress report or scan path is produced here.
                            ServiceIntents.submitCopy(getContext(), src.getPath(), desDirectory.getPath(), 1, true);
                        } else {
                            // Throwing lands in the catch below, so sources later in the array are
                            // not attempted.
                            throw new IOException(getContext().getString(R.string.err_operation_not_supported));
                        }
                    }
                } else {
                    fail(R.string.err_permission);
                }
            } catch (IOException e) {
                fail(e);
            }

            // The scan runs even after a failure or cancellation, covering whatever paths were
            // queued up to that point.
            scanner.performScan();
            return null;
        }

        /**
         * Moves one entry and recurses into directories. Errors are reported through fail() rather
         * than thrown, and the isFailed() check on entry then makes the remaining sibling calls
         * return at once.
         */
        private void onMoveLocal(ExplorerEntry srcFile, ExplorerEntry desDir) {
            if (isCancelled() || isFailed()) return;

            try {
                publishProgress(srcFile); //refresh anyway
                if (!srcPermission.getReadWritePermission(srcFile)) {
                    fail(R.string.err_permission);
                    return;
                }

                // When the rename succeeds on one partition, the whole entry, including a
                // directory's subtree, moves in a single step.
                if (onMoveByRename(srcFile, desDir)) return;

                // For example, moving /sdcard/a.txt into /storage/x gives /storage/x/a.txt.
                String newPath = desDir.getPath() + File.separatorChar + srcFile.getName();
                if (srcFile.isDirectory()) {

                    // Across partitions a directory is rebuilt: the target is created, each child
                    // is moved into it recursively, and the emptied source is deleted last.
                    FileSysModifier.makeDir(newPath);

                    for (ExplorerEntry file : srcFile.getChilds()) {
                        onMoveLocal(file, MasterFactory.getInstance().create(newPath));
                    }
                    srcFile.delete();
                } else {
                    FileSysModifier.move(srcFile.getPath(), newPath);
                }

            } catch (Exception e) {
                fail(e);
            } finally {
                // Runs on every way out, including the early return after a permission failure.
                srcPermission.restorePermission();
            }
        }

        /**
         * Renames only when the partitions looked up for both paths have the same mount path, and
         * returns whether it did, so onMoveLocal can fall back to a per-item move.
         */
        private boolean onMoveByRename(ExplorerEntry srcFile, ExplorerEntry desDir) throws IOException {
            boolean isRenamable = partitions.getPartition(srcFile.getPath()).getMountPath()
                    .equals(partitions.getPartition(desDir.getPath()).getMountPath());
            if (isRenamable) {
                String newPath = desDir.getPath() + File.separatorChar + srcFile.getName();
                FileSysModifier.rename(srcFile.getPath(), newPath);
            }

            return isRenamable;
        }

        @Override
        protected void onProgressUpdate(ExplorerEntry... values) {
            // Only the first value is forwarded, because onMoveLocal publishes one entry per call.
            mCallback.onReport(values[0]);
        }

    }

    /**
     * Bundles both arguments because the task's execute takes a single parameter type.
     */
    private static class ParameterHolder {
        public ExplorerEntry[] srcFiles;
        public ExplorerEntry desDirectory;

        public ParameterHolder(ExplorerEntry[] srcne, ExplorerEntry desne) {
            this.srcFiles = srcne;
            this.desDirectory = desne;
        }
    }

}
