package com.mivavan.explorer.ui.fragment;

import android.content.DialogInterface;

import com.mivavan.explorer.engine.task.DeleteTask;

/**
 * Lets the user abort a delete by cancelling its progress dialog. This cancels the exact
 * DeleteTask created alongside it.
 */
class ActionExcutorFragment$8$1 implements DialogInterface.OnCancelListener {
    final ActionExcutorFragment$8 this$1;
    final DeleteTask val$task;

    ActionExcutorFragment$8$1(ActionExcutorFragment$8 this$1, DeleteTask deleteTask) {
        this.this$1 = this$1;
        this.val$task = deleteTask;
    }

    public void onCancel(DialogInterface dialogInterface) {
        this.val$task.cancel();
    }
}
