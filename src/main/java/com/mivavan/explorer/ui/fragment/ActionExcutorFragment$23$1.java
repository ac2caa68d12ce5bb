package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.utils.DialogUtil;

/**
 * Reports on writing the checksum file.
 */
class ActionExcutorFragment$23$1 extends TaskCallBack.SimpleTaskCallback {
    final String val$filePath;
    final ActionExcutorFragment$23 listener;

    ActionExcutorFragment$23$1(ActionExcutorFragment$23 listener, String str) {
        this.listener = listener;
        this.val$filePath = str;
    }

    public void onSuccess(Void object) {
        // The progress dialog is dismissed before the result is shown.
        this.listener.fragment.mProgressDialog.dismiss();
        DialogUtil.showMessage(this.listener.fragment.getActivity(), this.listener.fragment.getString(R.string.checksum), this.listener.fragment.getString(R.string.result_save_to_, new Object[]{this.val$filePath}));
        FileEntry file = new FileEntry(this.val$filePath);
        // The new file is synced into the cache and announced like a created entry, so listings
        // show it without a manual refresh.
        this.listener.fragment.syncCache(new ExplorerEntry[]{file}, null);
        this.listener.fragment.dispatchAction(ACTION.CREATE_DIRECTORY, file);
    }

    @Override
    public void onSuccess(Object object) {
        onSuccess((Void) object);
    }

    /**
     * On failure the exception's message is shown and no entry is synced.
     */
    public void onFail(Throwable ex) {
        this.listener.fragment.mProgressDialog.dismiss();
        DialogUtil.showError(this.listener.fragment.getActivity(), ex.getMessage());
    }
}
