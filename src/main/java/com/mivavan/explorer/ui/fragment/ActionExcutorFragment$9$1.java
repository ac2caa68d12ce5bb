package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.Consumable;

/**
 * Pastes into whichever destination the user chooses in the destination dialog. Always returns
 * true.
 */
class ActionExcutorFragment$9$1 implements Consumable<ExplorerEntry> {
    final ActionExcutorFragment$9 this$1;

    ActionExcutorFragment$9$1(ActionExcutorFragment$9 this$1) {
        this.this$1 = this$1;
    }

    public boolean consume(ExplorerEntry des) {
        this.this$1.this$0.doPaste(des);
        return true;
    }
}
