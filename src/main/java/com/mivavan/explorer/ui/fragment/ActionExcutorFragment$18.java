package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.fs.local.root.LinuxPartition;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.root.FileSysModifier;
import com.mivavan.explorer.core.fs.local.root.LinuxPartition.LinuxPermission;
import com.mivavan.explorer.core.fs.local.root.PartitionManager;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.utils.DialogUtil;
import com.mivavan.explorer.utils.SuperToast;

/**
 * Remounts the partition holding the captured file with the chosen permission.
 */
class ActionExcutorFragment$18 implements Consumable {
    final ExplorerEntry val$file;
    final ActionExcutorFragment fragment;

    ActionExcutorFragment$18(ActionExcutorFragment actionExcutorFragment, ExplorerEntry explorerEntry) {
        this.fragment = actionExcutorFragment;
        this.val$file = explorerEntry;
    }

    @Override
    public boolean consume(Object obj) {
        return consume((LinuxPartition.LinuxPermission) obj);
    }

    public boolean consume(LinuxPartition.LinuxPermission permission) {
        try {
            // The partition is looked up from the file's path, so it is the partition containing
            // the file that changes, not the file itself.
            FileSysModifier.remount(PartitionManager.getInstance().getPartition(this.val$file.getPath()), permission);
            SuperToast.showMessage(this.fragment.getActivity(), R.string.done);
        } catch (Exception e) {
            DialogUtil.showError(this.fragment.getActivity(), e.getMessage());
        }
        // Returns false on success and on error.
        return false;
    }
}
