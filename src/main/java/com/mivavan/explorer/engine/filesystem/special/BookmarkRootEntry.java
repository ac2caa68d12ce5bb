/*
 * Lists saved bookmarks as a directory. getChilds reads the bookmarked entries from the database
 * and wraps each one in a BookmarkEntry. A BookmarkEntry behaves like the entry it wraps, but
 * reports this root as its parent and replaces the add-bookmark action with a remove-bookmark
 * action placed first. The root itself adds refresh and clear-bookmark actions to the ones it
 * inherits.
 */
package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.ExplorerEntry;

import java.io.IOException;
import java.util.ArrayList;
import com.mivavan.explorer.core.fs.WrapperEntry;

public class BookmarkRootEntry extends SemiSystemDirectory {

    public BookmarkRootEntry(Context context) {
        super(context);
    }

    @Override
    public ArrayList getActions(Context context) {
        // Appends to the list built by the superclass, so the inherited actions stay first.
        ArrayList<ACTION> actions = super.getActions(context);

        actions.add(ACTION.REFRESH);
        actions.add(ACTION.CLEAR_BOOKMARK);
        return actions;
    }

    @Override
    public ArrayList getChilds(Context context) throws IOException {
        ArrayList<ExplorerEntry> bookmarks = DbHelper.getInstance(context).getBookmarks();

        ArrayList<ExplorerEntry> children = new ArrayList<ExplorerEntry>();
        for (ExplorerEntry entry : bookmarks) {
            children.add(new BookmarkRootEntry.BookmarkEntry(entry, getContext()));
        }

        return children;
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_bookmark;
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.bookmarks);
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return ExplorerRootEntry.getInstance(context);
    }

    @Override
    public String getPath() {
        return "mivavan://bookmarks";
    }

    @Override
    public boolean shouldShowLoading() {
        return true;
    }

    public static class BookmarkEntry extends WrapperEntry {

        BookmarkEntry(ExplorerEntry entry, Context context) throws IOException {
            super(context, entry);
        }

        @Override
        public ArrayList getActions(Context context) {
            // Starts from the wrapped entry's own actions. REMOVE_BOOKMARK goes in at index 0 so
            // it heads the menu, and remove(Object) drops only the first ADD_BOOKMARK.
            ArrayList<ACTION> actions = mEntry.getActions(context);
            actions.add(0, ACTION.REMOVE_BOOKMARK);
            actions.remove(ACTION.ADD_BOOKMARK);
            return actions;
        }

        @Override
        public ExplorerEntry getParent(Context context) {
            // The parent is always the bookmark root, whatever the wrapped entry's real location.
            return new BookmarkRootEntry(getContext());
        }

        @Override
        public String getParentPath() {
            return "mivavan://bookmarks";
        }

    }
}
