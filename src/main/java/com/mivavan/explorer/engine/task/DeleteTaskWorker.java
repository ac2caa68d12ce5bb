/*
 * Deletes the selected entries one by one on a background thread and publishes each entry as
 * progress before deleting it, then asks the media store to rescan the deleted paths. The entries
 * are first resolved through FileUtils.getEntries. The loop ends early on cancel, on an earlier
 * fail, or on an IOException.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.root.PermissionModifier;
import com.mivavan.explorer.core.util.MediaStoreScanScanner;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.utils.FileUtils;

import java.io.IOException;

class DeleteTaskWorker extends BaseTask {

    public DeleteTaskWorker(Context context) {
        super(context);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground((ExplorerEntry[]) params);
    }

    protected Void doInBackground(ExplorerEntry... sources) {
        sources = FileUtils.getEntries(getContext(), sources);

        final MediaStoreScanScanner mScanner = new MediaStoreScanScanner(getContext());

        for (ExplorerEntry source : sources) {
            // This check runs before each entry, so a cancel or an earlier fail ends the loop
            // before the next deletion.
            if (isCancelled() || isFailed()) break;

            //notify view
            publishProgress(new ExplorerEntry[]{source});
            try {

                if (PermissionModifier.canWrite(source)) {
                    source.delete();
                    mScanner.addPath(source.getPath());
                    MiscUtils.trySleep(25);
                } else
                    fail(R.string.err_permission);

            } catch (IOException e) {
                fail(getContext().getString(R.string.err_delete_files, source.getName()));
                break;
            }
        }

        // This runs after the loop even when the loop broke early, so paths that were already
        // deleted are still rescanned.
        mScanner.performScan();

        return null;
    }
}
