package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.utils.SuperToast;

/**
 * Loads the entry returned by a task into the explorer.
 */
class ActionExcutorFragment$12 extends TaskCallBack.SimpleTaskCallback {
    final ActionExcutorFragment fragment;

    ActionExcutorFragment$12(ActionExcutorFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * On failure, shows the exception message as a toast and loads nothing.
     */
    public void onFail(Throwable ex) {
        SuperToast.showError(this.fragment.getActivity(), ex.getMessage());
    }

    public void onSuccess(ExplorerEntry result) {
        this.fragment.mExplorerRetainer.load(result);
    }

    @Override
    public void onSuccess(Object result) {
        onSuccess((ExplorerEntry) result);
    }
}
