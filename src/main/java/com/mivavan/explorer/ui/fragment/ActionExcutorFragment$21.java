package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel.OnActionItemClickListener;

import java.util.ArrayList;

/**
 * Maps a tapped quick-action item to its action.
 */
class ActionExcutorFragment$21 implements QuickActionPanel.OnActionItemClickListener {
    final ArrayList val$actions;
    final ExplorerEntry val$entry;
    final ActionExcutorFragment fragment;

    ActionExcutorFragment$21(ActionExcutorFragment actionExcutorFragment, ArrayList arrayList, ExplorerEntry explorerEntry) {
        this.fragment = actionExcutorFragment;
        this.val$actions = arrayList;
        this.val$entry = explorerEntry;
    }

    public void onItemClick(int position) {
        // The position indexes into val$actions, so the list order must match the panel's item
        // order.
        this.fragment.doAction((ACTION) this.val$actions.get(position), this.val$entry);
    }
}
