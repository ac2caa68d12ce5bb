package com.mivavan.explorer.ui.fragment;

import android.content.DialogInterface;

import com.mivavan.explorer.engine.task.CheckSumTask;

/**
 * Cancelling the checksum progress dialog also cancels its running task.
 */
class ActionExcutorFragment$14 implements DialogInterface.OnCancelListener {
    final ActionExcutorFragment fragment;
    final CheckSumTask val$task;

    ActionExcutorFragment$14(ActionExcutorFragment fragment, CheckSumTask checkSumTask) {
        this.fragment = fragment;
        this.val$task = checkSumTask;
    }

    public void onCancel(DialogInterface dialog) {
        this.val$task.cancel();
    }
}
