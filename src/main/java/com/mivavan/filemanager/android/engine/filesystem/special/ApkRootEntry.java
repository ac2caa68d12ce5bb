/*
 * A library folder listing package files recorded in the explorer database. getChilds asks the
 * database for every stored path of one category and wraps each path that still exists on disk in
 * a LibraryContentEntry. Navigating up leads to the library root.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.database.ExplorerDatabase;
import com.mivavan.filemanager.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ApkRootEntry extends SemiSystemDirectory {
    public static final String PATH = "mivavan://library/apk";

    public ApkRootEntry(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.packages);
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();
        // With no SD card mounted the stored paths cannot be reached, so an empty list is returned
        // without querying the database.
        if (!FileUtils.isSDCardMounted())
            return childs;

        ArrayList<String> paths = ExplorerDatabase.getInstance().getAllDocuments(167);
        for (String path: paths){
            File file = new File(path);
            // A path whose file has since been removed is skipped rather than shown; the database
            // row itself is left as it is.
            if (file.exists())
                childs.add(new LibraryContentEntry(file));
        }

        return childs;
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_apk;
    }

    @Override
    public String getParentPath() {
        return "mivavan://library";
    }

    @Override
    public ExplorerEntry getParent() {
        return new LibraryRootEntry(getContext());
    }
}
