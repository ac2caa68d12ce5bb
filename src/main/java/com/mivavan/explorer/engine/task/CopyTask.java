/*
 * Copies a set of entries into a destination directory on a background task. Copies between two
 * local FILE entries run inside the task and recurse into folders. PermissionModifier raises and
 * later restores permissions, and each written path is queued for a media-store scan. Other pairs
 * that MasterFactory reports as copyable are handed to the copy service through ServiceIntents.
 * Progress goes to the callback's onReport once per locally copied entry.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.local.root.FileSysModifier;
import com.mivavan.explorer.local.root.PermissionModifier;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.util.MediaStoreScanScanner;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.util.ServiceIntents;

import java.io.File;

public class CopyTask
{
    private Task mTask;

    public void copy(Context c, TaskCallBack<ExplorerEntry, Void> callback, ExplorerEntry[] srcFile,
            ExplorerEntry des)
    {
        // An empty source array or a destination that is not a directory fails at once on the
        // caller's thread, and no task is created.
        if ((srcFile.length == 0) || !des.isDirectory())
        {
            callback.onFail(new Throwable(c.getString(R.string.err_invalid_parameter)));
        } else
        {
            mTask = new Task(c);
            mTask.setCallback(callback).execute(new ParameterHolder(srcFile, des));
        }
    }

    public void cancel()
    {
        // Passing false means a running copy is not interrupted. The task only stops at its next
        // isCancelled() check, which happens before each entry.
        mTask.cancel(false);
    }

    private static class ParameterHolder
    {
        public ParameterHolder(ExplorerEntry[] srcFile, ExplorerEntry dstFile)
        {
            this.srcFiles = srcFile;
            this.desFile = dstFile;
        }

        public ExplorerEntry[] srcFiles;
        public ExplorerEntry desFile;
    }

    private static class Task extends BaseTask<ParameterHolder, ExplorerEntry, Void>
    {
        /**
         * Separate instances for the destination and for source entries; each is restored in its
         * own finally block.
         */
        private PermissionModifier dstPermission, srcPermission;

        public Task(Context context)
        {
            super(context);
            dstPermission = new PermissionModifier(context);
            srcPermission = new PermissionModifier(context);
        }

        @Override
        protected Void doInBackground(ParameterHolder... params)
        {
            ExplorerEntry desDir = FileUtils.getEntry(params[0].desFile);

            ExplorerEntry[] srcFiles = FileUtils.getEntries(params[0].srcFiles);

            MediaStoreScanScanner scanner = new MediaStoreScanScanner(getContext());

            try
            {
                // fail(...) does not return from doInBackground. Execution goes on to the
                // permission check and the loop, which checks isFailed() before each entry.
                if (FileUtils.isChild(desDir, srcFiles))
                {
                    fail(R.string.err_is_src_subdirectory);
                } else if (FileUtils.isSameDirectory(desDir, srcFiles))
                {
                    fail(R.string.err_is_src_directory);
                }

                if (dstPermission.getWritePermission(desDir))
                {
                    for (ExplorerEntry srcFile : srcFiles)
                    {
                        if (isCancelled() || isFailed())
                        {
                            break;
                        }
                        // Only a FILE-to-FILE pair is copied inside this task. For example, a
                        // local file copied into a remote folder goes to the copy service instead;
                        // it gets no progress report and is not queued for the scan here.
                        if (srcFile.getProtocolType() == ProtocolType.FILE
                                && desDir.getProtocolType() == ProtocolType.FILE)
                        {
                            onCopyLocal(srcFile, desDir);
                            // Queues the destination directory plus the entry name, which is where
                            // onCopyLocal writes the top-level entry.
                            scanner.addPath(desDir.getPath(), srcFile.getName());
                        } else if (MasterFactory.getInstance().canCopy(srcFile, desDir))
                        {
                            ServiceIntents.submitCopy(getContext(), srcFile.getPath(),
                                    desDir.getPath(),
                                    4,
                                    true);
                        } else
                        {
                            // The first unsupported pair ends the loop. Entries already copied or
                            // submitted stay where they are.
                            fail(R.string.err_operation_not_supported);
                            break;
                        }
                    }

                } else
                {
                    fail(R.string.err_permission);
                }
            } catch (Exception e)
            {
                fail(e);
            } finally
            {
                // Restores the destination permission even after an exception.
                dstPermission.restorePermission();
            }

            // Runs even after a failure or cancellation, scanning whatever paths were queued
            // before it.
            scanner.performScan();
            return null;
        }

        /**
         * Copies one entry. A directory is first created at the new path, and then each child is
         * copied into it by a recursive call. Progress reporting, the read-permission check and
         * the cancel/fail check therefore happen for every nested entry. Errors are recorded with
         * fail(e) instead of being thrown.
         */
        private void onCopyLocal(ExplorerEntry srcFile, ExplorerEntry desDir)
        {
            if (isCancelled() || isFailed())
            {
                return;
            }
            try
            {
                publishProgress(srcFile);
                if (!srcPermission.getReadPermission(srcFile))
                {
                    fail(R.string.err_permission);
                    return;
                }
                // For example, desDir /sdcard/b and source /sdcard/a/x.txt give /sdcard/b/x.txt.
                String newPath = desDir.getPath() + File.separatorChar + srcFile.getName();

                if (srcFile.isDirectory())
                {
                    FileSysModifier.makeDir(newPath);
                    for (ExplorerEntry file : srcFile.getChilds())
                    {
                        onCopyLocal(file, MasterFactory.getInstance().create(newPath));
                    }
                } else
                {
                    FileSysModifier.copy(srcFile.getPath(), newPath);
                }
            } catch (Exception e)
            {
                fail(e);
            } finally
            {
                // srcPermission is a single instance shared by the whole recursion, and it is
                // restored after every entry, nested ones included.
                srcPermission.restorePermission();
            }
        }

        @Override
        protected void onProgressUpdate(ExplorerEntry... values)
        {
            // Only the first value is forwarded; onCopyLocal publishes exactly one entry per call.
            mCallback.onReport(values[0]);
        }
    }
}
