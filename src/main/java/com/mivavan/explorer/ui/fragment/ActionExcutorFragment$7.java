package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.engine.task.RenameTask;
import com.mivavan.explorer.utils.DialogUtil;

class ActionExcutorFragment$7 implements Consumable<String> {
    final ActionExcutorFragment this$0;

    ActionExcutorFragment$7(ActionExcutorFragment this$0) {
        this.this$0 = this$0;
    }

    /**
     * Same empty-name rule as directory creation. A null name throws on length(), and a blank but
     * non-empty name is passed straight to RenameTask.
     */
    public boolean consume(String name) {
        ActionExcutorFragment$ModifierCallBack callBack = new ActionExcutorFragment$ModifierCallBack(this.this$0);
        if (name.length() == 0) {
            callBack.onFail(new Throwable(this.this$0.getString(R.string.err_empty_file_name)));
        } else {
            this.this$0.mProgressDialog = DialogUtil.showProgress(this.this$0.getActivity());
            // Renames the fragment's current mDesFile, not an entry captured when this listener
            // was created.
            RenameTask.rename(this.this$0.getActivity(), callBack, this.this$0.mDesFile, name);
        }
        return true;
    }
}
