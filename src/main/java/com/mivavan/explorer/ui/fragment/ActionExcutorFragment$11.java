package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.utils.DialogUtil;

/**
 * Handles the result of the overwrite check before a paste.
 */
class ActionExcutorFragment$11 extends TaskCallBack.SimpleTaskCallback {
    final ActionExcutorFragment fragment;
    final ActionExcutorFragment$ModifierCallBack val$callback;
    final Runnable val$paste;

    ActionExcutorFragment$11(ActionExcutorFragment fragment, ActionExcutorFragment$ModifierCallBack modifierCallBack, Runnable runnable) {
        this.fragment = fragment;
        this.val$callback = modifierCallBack;
        this.val$paste = runnable;
    }

    /**
     * A failed check is passed on to the modifier callback unchanged.
     */
    public void onFail(Throwable ex) {
        this.val$callback.onFail(ex);
    }

    public void onSuccess(Boolean result) {
        // false means the paste would overwrite, so the user must confirm first; the paste runs
        // only from the confirm button.
        if (!result.booleanValue()) {
            DialogUtil.showConfirm(this.fragment.getActivity(), R.string.mivavan_explorer, R.string.confirm_overwrite, this.val$paste, null);
        } else {
            this.val$paste.run();
        }
    }

    @Override
    public void onSuccess(Object result) {
        onSuccess((Boolean) result);
    }
}
