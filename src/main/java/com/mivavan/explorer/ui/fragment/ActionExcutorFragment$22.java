package com.mivavan.explorer.ui.fragment;

import android.content.DialogInterface;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;

import java.util.ArrayList;

/**
 * Maps the chosen dialog item to its action.
 */
class ActionExcutorFragment$22 implements DialogInterface.OnClickListener {
    final ArrayList val$actions;
    final ExplorerEntry val$entry;
    final ActionExcutorFragment fragment;

    ActionExcutorFragment$22(ActionExcutorFragment actionExcutorFragment, ArrayList arrayList, ExplorerEntry explorerEntry) {
        this.fragment = actionExcutorFragment;
        this.val$actions = arrayList;
        this.val$entry = explorerEntry;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The index which must match the order of val$actions, or the wrong action runs.
        this.fragment.doAction((ACTION) this.val$actions.get(which), this.val$entry);
    }
}
