/*
 * Forwards an entry's identity and contents to a wrapped ExplorerEntry and always reports itself
 * as a link whose source is that entry. Subclasses can change parts of the behaviour while name,
 * path, size, type, children, actions, permission and time still come from the wrapped entry. The
 * constructor unwraps an entry that is already a WrapperEntry, so wrapping a wrapper points
 * straight at its inner entry.
 */
package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.LogicEntry;
import com.mivavan.explorercore.util.ActionSet;

import java.io.IOException;
import java.util.ArrayList;

public abstract class WrapperEntry extends LogicEntry {

    /**
     * The entry every getter forwards to; none of them check it for null, so a null passed to the
     * constructor fails on first use.
     */
    protected ExplorerEntry mEntry;

    protected WrapperEntry(Context context, ExplorerEntry entry) {
        super(context);
        // Takes the inner entry of another wrapper: wrapping W(file) gives a wrapper around file,
        // not around W, which avoids chains of forwarding calls.
        if (entry instanceof WrapperEntry) {
            mEntry = ((WrapperEntry) entry).mEntry;
        } else {
            mEntry = entry;
        }
    }

    public ExplorerEntry getEntry() {
        return mEntry;
    }

    @Override
    public boolean isLink() {
        // Always true, which marks every wrapper as a link; getSrcLink returns the entry being
        // linked to.
        return true;
    }

    @Override
    public long getSize() {
        return mEntry.getSize();
    }

    @Override
    public int getIconResId() {
        return mEntry.getIconResId();
    }

    @Override
    public String getName() {
        return mEntry.getName();
    }

    @Override
    public String getPath() {
        return mEntry.getPath();
    }

    @Override
    public FileType getType() {
        return mEntry.getType();
    }

    @Override
    public ExplorerEntry getSrcLink() {
        return mEntry;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        // Children come straight from the wrapped entry, so opening a wrapper lists the real
        // directory's contents.
        return mEntry.getChilds();
    }

    @Override
    public ActionSet getActions(Context context) {
        return mEntry.getActions(context);
    }

    @Override
    public String getPermission() {
        return mEntry.getPermission();
    }

    @Override
    public long getLastModifiedTimeL() {
        return mEntry.getLastModifiedTimeL();
    }

    @Override
    public String getLastModifiedTime() {
        return mEntry.getLastModifiedTime();
    }
}
