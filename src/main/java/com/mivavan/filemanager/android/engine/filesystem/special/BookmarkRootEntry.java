/*
 * A folder whose children are the bookmarks read from the explorer database. It adds a
 * clear-bookmarks action to its menu and asks for a loading indicator while the list is read.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;
import android.content.res.Resources;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.menu.ActionInfo;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.database.ExplorerDatabase;

import java.io.IOException;
import java.util.ArrayList;

public class BookmarkRootEntry extends SemiSystemDirectory {
    public static final String PATH = "mivavan://bookmarks";

    public BookmarkRootEntry(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.bookmarks);
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        // The children are returned as the database call builds them, with no filtering or checks
        // here.
        return ExplorerDatabase.getInstance().getBookmarks();
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_bookmark;
    }

    @Override
    public ActionSet getActions(Context context) {
        Resources res = context.getResources();
        ActionSet actions = super.getActions(context);
        // Inserting at index 0 puts the clear action first, ahead of the actions inherited from
        // the superclass.
        actions.add(0, new ActionInfo(res.getString(R.string.clear_bookmark),
                res.getDrawable(R.drawable.clear), R.id.action_clear_bookmark));
        return actions;
    }

    @Override
    public boolean shouldShowLoading() {
        // Returning true asks callers to show a loading indicator while the database read runs.
        return true;
    }

}
