package com.mivavan.explorer.ui.fragment;

import android.content.DialogInterface;

import com.mivavan.explorer.engine.task.UnZipTask;

/**
 * Cancelling the extract progress dialog also cancels the running UnZipTask it was attached to.
 */
class ActionExcutorFragment$5 implements DialogInterface.OnCancelListener {
    final ActionExcutorFragment this$0;
    final UnZipTask val$task;

    ActionExcutorFragment$5(ActionExcutorFragment this$0, UnZipTask unZipTask) {
        this.this$0 = this$0;
        this.val$task = unZipTask;
    }

    public void onCancel(DialogInterface dialogInterface) {
        this.val$task.cancel();
    }
}
