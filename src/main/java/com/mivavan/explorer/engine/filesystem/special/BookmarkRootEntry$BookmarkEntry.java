package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.WrapperEntry;

import java.io.IOException;
import java.util.ArrayList;

public class BookmarkRootEntry$BookmarkEntry extends WrapperEntry {

    BookmarkRootEntry$BookmarkEntry(ExplorerEntry entry, Context context) throws IOException {
        super(context, entry);
    }

    @Override
    public ArrayList getActions(Context context) {
        // Puts REMOVE_BOOKMARK first and drops ADD_BOOKMARK for a stored bookmark. remove does
        // nothing when ADD_BOOKMARK is absent.
        ArrayList<ACTION> actions = mEntry.getActions(context);
        actions.add(0, ACTION.REMOVE_BOOKMARK);
        actions.remove(ACTION.ADD_BOOKMARK);
        return actions;
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return new BookmarkRootEntry(getContext());
    }

    @Override
    public String getParentPath() {
        return "mivavan://bookmarks";
    }

}
