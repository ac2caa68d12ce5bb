package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.LazyTaskCallback;
import com.mivavan.explorer.engine.task.CheckSumTask$ResultHolder;
import com.mivavan.explorer.utils.DialogUtil;

import java.util.Locale;

/**
 * Callbacks for a checksum task, shown through the shared progress dialog.
 */
class ActionExcutorFragment$15 extends TaskCallBack.LazyTaskCallback {
    final ActionExcutorFragment fragment;
    final String val$loading;

    ActionExcutorFragment$15(ActionExcutorFragment fragment, String str) {
        this.fragment = fragment;
        this.val$loading = str;
    }

    public void onSuccess(CheckSumTask$ResultHolder holder) {
        // The dialog is dismissed before the result is processed, on success and on failure alike.
        this.fragment.mProgressDialog.dismiss();
        this.fragment.progressCheckSumResult(holder);
    }

    @Override
    public void onSuccess(Object holder) {
        onSuccess((CheckSumTask$ResultHolder) holder);
    }

    public void onFail(Throwable ex) {
        this.fragment.mProgressDialog.dismiss();
        DialogUtil.showError(this.fragment.getActivity(), ex.getMessage());
    }

    public void onReport(Float progress) {
        // Locale.US keeps a dot as the decimal mark. For example, "Loading " and 42.5 give
        // "Loading 42.50%".
        this.fragment.mProgressDialog.setMessage(String.format(Locale.US, "%s%.2f", new Object[]{this.val$loading, Float.valueOf(progress.floatValue())}) + "%");
    }

    @Override
    public void onReport(Object progress) {
        onReport((Float) progress);
    }
}
