package com.mivavan.explorer.ui.fragment;

import android.support.v4.app.FragmentActivity;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.ExplorerTaskInfo;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.MediaStoreScanScanner;
import com.mivavan.explorer.utils.FileUtils;

/**
 * Completion handler for a copy or move task: rescans the media store for local paths, then syncs
 * the cache and notifies listeners.
 */
class ActionExcutorFragment$1 extends ActionExcutorHelper {
    final ActionExcutorFragment fragment;

    ActionExcutorFragment$1(ActionExcutorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTaskFinished(ExplorerTaskInfo task) {
        FragmentActivity activity = this.fragment.getActivity();
        ExplorerEntry src = task.src;
        ExplorerEntry dest = task.dest;
        int flag = task.flag;
        // Only local destinations are rescanned, by the destination folder and the source's name.
        if (dest.getProtocolType().isLocal()) {
            new MediaStoreScanScanner(activity).addPath(dest.getPath(), src.getName()).performScan();
        }
        // The source is rescanned only when flag is exactly 2.
        if (src.getProtocolType().isLocal() && flag == 2) {
            new MediaStoreScanScanner(activity).addPath(src.getPath()).performScan();
        }
        // Any flag with bit 2 set is treated as a move.
        if ((flag & 2) != 0) {
            this.fragment.syncCache(FileUtils.toArray(src), FileUtils.toArray(dest));
            this.fragment.dispatchAction(ACTION.CUT, src, dest);
        } else {
            this.fragment.syncCache(null, FileUtils.toArray(dest));
            this.fragment.dispatchAction(ACTION.REFRESH, dest);
        }
    }
}
