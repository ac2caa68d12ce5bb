package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.root.FileSysModifier;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.SuperToast;

/**
 * Applies a numeric mode, chosen by the user, to the captured file.
 */
class ActionExcutorFragment$17 implements Consumable {
    final ExplorerEntry val$file;
    final ActionExcutorFragment fragment;

    ActionExcutorFragment$17(ActionExcutorFragment actionExcutorFragment, ExplorerEntry explorerEntry) {
        this.fragment = actionExcutorFragment;
        this.val$file = explorerEntry;
    }

    @Override
    public boolean consume(Object obj) {
        return consume((Integer) obj);
    }

    public boolean consume(Integer object) {
        try {
            // The integer is passed as its decimal text, so 755 becomes "755".
            FileSysModifier.changeMode(this.val$file.getPath(), String.valueOf(object));
            this.fragment.syncCache(FileUtils.toArray(this.val$file), null);
            // The parent is refreshed because the listing that shows the mode is the parent's.
            this.fragment.dispatchAction(ACTION.REFRESH, this.val$file.getQuickParent(this.fragment.getActivity()));
            SuperToast.showMessage(this.fragment.getActivity(), R.string.done);
        } catch (Exception e) {
            DialogUtil.showError(this.fragment.getActivity(), e.getMessage());
        }
        // Returns false whether the change succeeded or failed.
        return false;
    }
}
