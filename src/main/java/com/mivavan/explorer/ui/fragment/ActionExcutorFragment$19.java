package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.utils.FileUtils;

/**
 * Re-runs an application action once the user has picked an extra entry.
 */
class ActionExcutorFragment$19 implements Consumable {
    final ACTION val$action;
    final ExplorerEntry[] val$files;
    final ActionExcutorFragment fragment;

    ActionExcutorFragment$19(ActionExcutorFragment actionExcutorFragment, ACTION action, ExplorerEntry[] explorerEntryArr) {
        this.fragment = actionExcutorFragment;
        this.val$action = action;
        this.val$files = explorerEntryArr;
    }

    @Override
    public boolean consume(Object obj) {
        return consume((ExplorerEntry) obj);
    }

    public boolean consume(ExplorerEntry result) {
        // setDirect is applied before the run, and the picked entry is appended to the original
        // files.
        this.fragment.doApplicationAction(this.val$action.setDirect(), FileUtils.union(this.val$files, result));
        return true;
    }
}
