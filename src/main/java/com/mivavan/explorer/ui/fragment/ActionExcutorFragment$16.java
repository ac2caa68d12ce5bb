package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.utils.SuperToast;

/**
 * Reports the outcome of a task that returns no value.
 */
class ActionExcutorFragment$16 extends TaskCallBack.SimpleTaskCallback {
    final ActionExcutorFragment fragment;

    ActionExcutorFragment$16(ActionExcutorFragment fragment) {
        this.fragment = fragment;
    }

    public void onSuccess(Void object) {
        // The progress dialog is dismissed on both outcomes, even if it is no longer shown.
        MiscUtils.tryDismiss(this.fragment.mProgressDialog);
        SuperToast.showMessage(this.fragment.getActivity(), R.string.done);
    }

    @Override
    public void onSuccess(Object object) {
        onSuccess((Void) object);
    }

    public void onFail(Throwable ex) {
        MiscUtils.tryDismiss(this.fragment.mProgressDialog);
        // Shows a fixed message rather than the exception's message.
        SuperToast.showError(this.fragment.getActivity(), R.string.err_failed_perform);
    }
}
