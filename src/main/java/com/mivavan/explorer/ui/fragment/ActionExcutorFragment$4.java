package com.mivavan.explorer.ui.fragment;

import android.content.DialogInterface;

import com.mivavan.explorer.engine.task.ZipTask;

/**
 * Cancelling the zip progress dialog also cancels the running ZipTask it was attached to.
 */
class ActionExcutorFragment$4 implements DialogInterface.OnCancelListener {
    final ActionExcutorFragment this$0;
    final ZipTask val$task;

    ActionExcutorFragment$4(ActionExcutorFragment this$0, ZipTask zipTask) {
        this.this$0 = this$0;
        this.val$task = zipTask;
    }

    public void onCancel(DialogInterface dialogInterface) {
        this.val$task.cancel();
    }
}
