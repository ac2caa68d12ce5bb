package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.LazyTaskCallback;
import com.mivavan.explorer.engine.filesystem.special.BookmarkRootEntry;
import com.mivavan.explorer.engine.filesystem.special.BookmarkRootEntry.BookmarkEntry;
import com.mivavan.explorer.engine.filesystem.special.TemporaryDirectory;
import com.mivavan.explorer.engine.filesystem.special.TemporaryDirectory.TemporaryEntry;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.SuperToast;

/**
 * Completion callback for a modifying task run from the fragment. On success it dismisses the
 * progress dialog, optionally toasts, then syncs the cache and notifies listeners for the current
 * action.
 */
class ActionExcutorFragment$ModifierCallBack extends TaskCallBack.LazyTaskCallback {
    final ActionExcutorFragment fragment;

    /**
     * Set false to skip the "done" toast. Dismissal and dispatch still happen.
     */
    boolean showToast = true;


    ActionExcutorFragment$ModifierCallBack(ActionExcutorFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Entry caches are synced before listeners hear of the change. Bookmark and temporary roots
     * are refreshed once after the switch, however many such entries were affected.
     */
    void dispatchAction() {
        boolean needUpdateBookmark = false;
        boolean needUpdateTemp = false;

        switch (fragment.mCurrentAction) {
            case DELETE:
                // Deleted entries go in the first syncCache slot. Created or extracted entries go
                // in the second.
                fragment.syncCache(fragment.mSrcFiles, null);
                fragment.dispatchAction(fragment.mCurrentAction, fragment.mSrcFiles);

                for (ExplorerEntry entry : fragment.mSrcFiles) {
                    if (entry instanceof BookmarkRootEntry.BookmarkEntry) {
                        needUpdateBookmark = true;
                    } else if (entry instanceof TemporaryDirectory.TemporaryEntry) {
                        needUpdateTemp = true;
                    }
                }
                break;
            case RENAME:
                fragment.syncCache(FileUtils.toArray(fragment.mDesFile), null);

                fragment.dispatchAction(fragment.mCurrentAction, fragment.mDesFile);

                if (fragment.mDesFile instanceof BookmarkRootEntry.BookmarkEntry) {
                    needUpdateBookmark = true;
                } else if (fragment.mDesFile instanceof TemporaryDirectory.TemporaryEntry) {
                    needUpdateTemp = true;
                }
                break;
            case ZIP:
            case EXTRACT_AND_CREATE_FOLDER:
            case EXTRACT_HERE:
            case EXTRACT_TO:
            case CREATE_DIRECTORY:
            case CREATE_NEW_PLAYLIST:
                // Creation-style actions refresh the destination entry rather than re-dispatching
                // their own action.
                fragment.syncCache(null, FileUtils.toArray(fragment.mDesFile));

                fragment.dispatchAction(ACTION.REFRESH, fragment.mDesFile);
                break;
        }

        if (needUpdateBookmark) {
            fragment.dispatchAction(ACTION.REFRESH, new BookmarkRootEntry(fragment.getActivity()));
        }

        if (needUpdateTemp) {
            fragment.dispatchAction(ACTION.REFRESH, new TemporaryDirectory(fragment.getActivity()));
        }

    }


    @Override
    public void onFail(Throwable error) {
        // No UI work once the fragment is detached.
        if (fragment.isAlive()) {
            error.printStackTrace();
            MiscUtils.tryDismiss(fragment.mProgressDialog);
            SuperToast.showError(fragment.getActivity(), error.getMessage());
        }
    }

    public void onReport(ExplorerEntry entry) {
        if (fragment.isAlive() && fragment.mProgressDialog != null
                && fragment.mProgressDialog.isShowing()) {
            fragment.mProgressDialog.setMessage(entry.getDisplayPath());
        }

    }

    @Override
    public void onReport(Object entry) {
        // Reports must carry an ExplorerEntry, or the cast throws ClassCastException.
        onReport((ExplorerEntry) entry);
    }

    @Override
    public void onSuccess(Object result) {
        // The result is expected to be null, since the only legal Void value is null.
        onSuccess((Void) result);
    }

    public void onSuccess(Void result) {
        // When the fragment is no longer alive, listeners are not notified either.
        if (fragment.isAlive()) {
            MiscUtils.tryDismiss(fragment.mProgressDialog);

            if (showToast) {
                SuperToast.showMessage(fragment.getActivity(), R.string.done);
            }

            dispatchAction();
        }
    }
}
