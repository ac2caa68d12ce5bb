package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.engine.task.CreateNewTask;
import com.mivavan.explorer.utils.DialogUtil;

class ActionExcutorFragment$6 implements Consumable<String> {
    final ActionExcutorFragment this$0;

    ActionExcutorFragment$6(ActionExcutorFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * An empty name is reported through the callback's onFail, and then no progress dialog is
     * shown and no directory is created. A null name throws on length(), and a name made only of
     * spaces passes this check.
     */
    public boolean consume(String name) {
        ActionExcutorFragment$ModifierCallBack callBack = new ActionExcutorFragment$ModifierCallBack(this.this$0);
        if (name.length() == 0) {
            callBack.onFail(new Throwable(this.this$0.getString(R.string.err_empty_file_name)));
        } else {
            // The dialog is stored on the fragment before the task starts, so it is already in
            // place for anything that runs later.
            this.this$0.mProgressDialog = DialogUtil.showProgress(this.this$0.getActivity());
            CreateNewTask.createDirectory(this.this$0.getActivity(), this.this$0.mDesFile, name, callBack);
        }
        return true;
    }
}
