/*
 * Extracts one or more archives into a destination directory on a background task, publishing each
 * source as it starts. unzip checks the arguments and starts Task. doInBackground holds write
 * permission on the destination for the whole batch. onUnzip takes and restores read permission
 * per source, then either lets an entry extract itself or uses a decompressor picked for the file.
 */
package com.mivavan.filemanager.android.engine.task;

import android.content.Context;

import com.mivavan.explorer.local.compressed.CompressedEntry;
import com.mivavan.explorer.local.decompresser.DecompressorFactory;
import com.mivavan.explorer.local.decompresser.IDecompressor;
import com.mivavan.explorer.local.root.PermissionModifier;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;

public class UnZipTask {

    /**
     * Set only once unzip passes its checks; cancel uses it.
     */
    private Task mTask;

    public void unzip(final Context context, final TaskCallBack<ExplorerEntry, Void> callback, final ExplorerEntry desDirectory, ExplorerEntry... srcFiles) {
        // srcFiles and desDirectory are dereferenced here, so both must be non-null.
        if (srcFiles.length == 0 || !desDirectory.isDirectory()) {
            callback.onFail(new Throwable(context.getString(R.string.invalid_parameter)));
            return;
        }
        mTask = new Task(context);
        mTask.setCallback(callback).execute(new ParameterHolder(srcFiles, desDirectory));
    }

    public void cancel() {
        mTask.cancel(false);
    }

    private static class Task extends BaseTask<ParameterHolder, ExplorerEntry, Void> {
        private final PermissionModifier srcPermission = new PermissionModifier();
        private final PermissionModifier dstPermission = new PermissionModifier();

        private Context context;
        public Task(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(final ParameterHolder... params) {
            final ExplorerEntry[] srcFiles = params[0].srcFiles;
            final ExplorerEntry desDir = params[0].desDirectory;
            if (dstPermission.getWritePermission(desDir)) {
                try {
                    // A failure in one source does not end the loop; only cancellation makes later
                    // onUnzip calls return early.
                    for (ExplorerEntry file : srcFiles) {
                        onUnzip(file, desDir);
                    }
                } finally {
                    // The destination permission is restored once after every source, even if one
                    // throws.
                    dstPermission.restorePermission();
                }
            } else {
                fail(context.getString(R.string.msg_not_enough_permission));
            }
            return null;
        }

        private void onUnzip(ExplorerEntry srcFile, ExplorerEntry desDir) {
            // Returns early when cancelled.
            if (isCancelled()) {
                return;
            }

            try {
                publishProgress(srcFile);
                if (srcPermission.getReadPermission(srcFile)) {
                    // Entries of type CompressedEntry extract themselves; any other file gets a
                    // decompressor from the factory. An exception from either path, including one
                    // caused by a null decompressor, is caught below and reported through fail.
                    if (srcFile instanceof CompressedEntry) {
                        ((CompressedEntry)srcFile).extractTo(desDir);
                    } else {
                        IDecompressor decompressor = DecompressorFactory.getDecompressor(srcFile);
                        decompressor.extract(srcFile, desDir);
                    }
                } else {
                    fail(context.getString(R.string.msg_not_enough_permission));
                }
            } catch (Exception ex) {
                fail(ex);
            } finally {
                srcPermission.restorePermission();
            }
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
