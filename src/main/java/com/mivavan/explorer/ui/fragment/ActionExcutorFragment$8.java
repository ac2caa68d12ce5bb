package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.engine.IOnActionListener;
import com.mivavan.explorer.engine.task.DeleteTask;
import com.mivavan.explorer.utils.DialogUtil;

class ActionExcutorFragment$8 implements IOnActionListener {
    final ActionExcutorFragment this$0;

    ActionExcutorFragment$8(ActionExcutorFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * Handles only DELETE, REMOVE_TEMP and REMOVE_BOOKMARK. Every other action returns without
     * doing anything.
     */
    public void onAction(ACTION action, ExplorerEntry... files) {
        switch (action) {
            case DELETE:
                // The action and files are recorded on the fragment before the task starts, and
                // the task then reads mSrcFiles rather than the local array.
                this.this$0.mCurrentAction = action;
                this.this$0.mSrcFiles = files;
                this.this$0.mProgressDialog = DialogUtil.showProgress(this.this$0.getActivity());
                DeleteTask task = new DeleteTask();
                // The cancel listener is attached before delete() is called, so a cancel that
                // arrives while the task runs still reaches it.
                this.this$0.mProgressDialog.setOnCancelListener(new ActionExcutorFragment$8$1(this, task));
                task.delete(this.this$0.getActivity(), new ActionExcutorFragment$ModifierCallBack(this.this$0), this.this$0.mSrcFiles);
                return;
            case REMOVE_TEMP:
                this.this$0.doTempAction(action, files);
                return;
            case REMOVE_BOOKMARK:
                this.this$0.doBookmarkAction(action, files);
                return;
            default:
                return;
        }
    }
}
