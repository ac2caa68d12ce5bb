package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.utils.FileUtils;

/**
 * Receives the destination picked for a zip action and starts the zip with the sources captured
 * when this was created.
 */
class ActionExcutorFragment$3 implements Consumable<ExplorerEntry> {
    final ActionExcutorFragment this$0;
    final ACTION val$action;
    final ExplorerEntry[] val$files;

    ActionExcutorFragment$3(ActionExcutorFragment this$0, ACTION action, ExplorerEntry[] files) {
        this.this$0 = this$0;
        this.val$action = action;
        this.val$files = files;
    }

    /**
     * The chosen destination is merged with the captured entries through FileUtils.union, and the
     * action is passed on after setDirect(). Always returns true.
     */
    public boolean consume(ExplorerEntry des) {
        this.this$0.doZipAction(this.val$action.setDirect(), FileUtils.union(this.val$files, des));
        return true;
    }
}
