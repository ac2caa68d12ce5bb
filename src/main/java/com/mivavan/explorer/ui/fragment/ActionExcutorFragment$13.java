package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.Consumable;

/**
 * Opens the captured entry with whichever action the user picked.
 */
class ActionExcutorFragment$13 implements Consumable {
    final ExplorerEntry val$file;
    final ActionExcutorFragment fragment;

    ActionExcutorFragment$13(ActionExcutorFragment actionExcutorFragment, ExplorerEntry explorerEntry) {
        this.fragment = actionExcutorFragment;
        this.val$file = explorerEntry;
    }

    @Override
    public boolean consume(Object obj) {
        return consume((ACTION) obj);
    }

    public boolean consume(ACTION action) {
        this.fragment.doOpen(action, this.val$file);
        // Always reports the action as consumed.
        return true;
    }
}
