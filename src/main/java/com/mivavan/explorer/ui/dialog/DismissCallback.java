/*
 * Closes a progress dialog once a Void background task finishes, calling MiscUtils.tryDismiss on
 * the same dialog whether the task reports success or failure.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.ProgressDialog;

import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;

class DismissCallback extends SimpleTaskCallback<Void> {

    final ProgressDialog progress;

    DismissCallback(ProgressDialog progress) {
        this.progress = progress;
    }

    @Override
    public void onFail(Throwable e) {
        MiscUtils.tryDismiss(progress);
    }

    @Override
    public void onSuccess(Void result) {
        MiscUtils.tryDismiss(progress);
    }
}
