/*
 * Extracts each source archive into one destination directory on a background thread. Write
 * permission on the destination is obtained once for the whole run and restored in a finally;
 * after that, the destination is rescanned in the media store. onUnzip obtains and restores read
 * permission separately for each source. Compressed entries extract themselves, and other entries
 * use a decompressor from DecompressorFactory.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.compressed.CompressedEntry;
import com.mivavan.explorer.core.fs.local.decompresser.DecompressorFactory;
import com.mivavan.explorer.core.fs.local.root.PermissionModifier;
import com.mivavan.explorer.core.util.MediaStoreScanScanner;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.utils.FileUtils;

class UnZipTaskWorker extends BaseTask {
    private final ExplorerEntry desDirectory;
    /**
     * Keeping separate modifiers for source and destination means that restoring a source after
     * each archive leaves the destination grant in place.
     */
    private final PermissionModifier srcPermission;
    private final PermissionModifier dstPermission;


    public UnZipTaskWorker(Context context, ExplorerEntry desDirectory) {
        super(context);

        this.desDirectory = desDirectory;
        srcPermission = new PermissionModifier(context);
        dstPermission = new PermissionModifier(context);
    }


    /**
     * @param entry       unzip source
     * @param desDirectory destination directory
     */
    private void onUnzip(ExplorerEntry entry, ExplorerEntry desDirectory) {
        // Once the task is cancelled or failed, the remaining sources are skipped without
        // publishing progress.
        if (isCancelled() || isFailed()) return;

        try {
            publishProgress(new ExplorerEntry[]{entry});

            if (srcPermission.getReadPermission(entry)) {
                if (entry instanceof CompressedEntry) {
                    ((CompressedEntry) entry).extractTo(getContext(), desDirectory);
                } else {
                    DecompressorFactory.getDecompressor(entry).extract(entry, desDirectory);
                }
            } else
                fail(R.string.err_permission);

        } catch (OutOfMemoryError t) {
            fail(R.string.err_out_of_memory);
        } catch (Exception e) {
            fail(e);
        } finally {
            // Source permission is restored after every source, including when extraction throws
            // or the read was refused.
            srcPermission.restorePermission();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground((ExplorerEntry[]) params);
    }

    protected Void doInBackground(ExplorerEntry... params) {
        params = FileUtils.getEntries(getContext(), params);

        ExplorerEntry outputDirectory = FileUtils.getEntry(desDirectory);

        if (dstPermission.getWritePermission(outputDirectory)) {
            try {
                for (ExplorerEntry source : params) {
                    onUnzip(source, outputDirectory);
                }
            } finally {
                dstPermission.restorePermission();
                // The scan runs inside the finally, so files extracted before a failure or a
                // cancel are still indexed.
                new MediaStoreScanScanner(getContext())
                        .addPath(outputDirectory.getPath()).performScan();
            }

        } else {
            fail(R.string.err_permission);
        }
        return null;
    }
}
