package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.ActionInflater;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.ui.dialog.DestinationDialog;

/**
 * Once the starting directory resolves, opens a destination picker titled with the label of the
 * fragment's current action.
 */
class ActionExcutorFragment$9 extends TaskCallBack.SimpleTaskCallback<ExplorerEntry> {
    final ActionExcutorFragment this$0;

    ActionExcutorFragment$9(ActionExcutorFragment this$0) {
        this.this$0 = this$0;
    }

    public void onSuccess(ExplorerEntry dir) {
        Consumable<ExplorerEntry> onSelect = new ActionExcutorFragment$9$1(this);
        // Candidates are limited by FilterToPaste, so protocol-type MIVAVAN entries and entries
        // inside archives cannot be picked as paste targets.
        DestinationDialog.showDialog(this.this$0.getActivity(), ActionInflater.getLabel(this.this$0.getActivity(), this.this$0.mCurrentAction), dir, null, new ActionExcutorFragment$FilterToPaste(this.this$0.getActivity()), onSelect);
    }

    /**
     * A failure is ignored, so no picker appears and the paste does not continue.
     */
    public void onFail(Throwable error) {
    }
}
