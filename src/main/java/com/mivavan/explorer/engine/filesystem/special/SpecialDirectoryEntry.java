/*
 * The common base for virtual directory entries. It reports the DIRECTORY type, offers bookmark,
 * startup and shortcut actions, and by default returns null for the parent, the link target and
 * the parent path. Subclasses override these defaults as needed.
 */
package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.LogicEntry;

import java.util.ArrayList;

public abstract class SpecialDirectoryEntry extends LogicEntry {

    protected SpecialDirectoryEntry(Context context) {
        super(context);
    }

    @Override
    public FILETYPE getType() {
        return FILETYPE.DIRECTORY;
    }

    @Override
    public ArrayList getActions(Context context) {
        // A fresh list is made on each call, so subclasses can insert or remove actions without
        // affecting other entries.
        ArrayList<ACTION> actions = new ArrayList<ACTION>();
        actions.add(ACTION.ADD_BOOKMARK);
        actions.add(ACTION.SET_STARTUP);
        actions.add(ACTION.CREATE_SHORTCUT);
        return actions;
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        // Null means no parent unless a subclass supplies one.
        return null;
    }

    @Override
    public ExplorerEntry getSrcLink(Context context) {
        return null;
    }

    @Override
    public String getParentPath() {
        return null;
    }
}
