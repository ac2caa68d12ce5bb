/*
 * A library folder listing e-book files recorded in the explorer database. getChilds reads every
 * stored path of one category, keeps those that still exist on disk, and wraps each in a
 * LibraryContentEntry. Callers are asked to show a loading indicator while this runs, and
 * navigating up leads to the library root.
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

public class EbookRootEntry extends SemiSystemDirectory {
    public static final String PATH = "mivavan://library/ebook";

    public EbookRootEntry(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.ebooks);
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();
        // An unmounted SD card returns an empty list at once, so the database is not queried.
        if (!FileUtils.isSDCardMounted())
            return childs;

        ArrayList<String> paths = ExplorerDatabase.getInstance().getAllDocuments(711);
        for (String path: paths){
            File file = new File(path);
            // A file deleted since it was recorded is skipped; its stored path is not removed
            // here.
            if (file.exists())
                childs.add(new LibraryContentEntry(file));
        }

        return childs;
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_ebook;
    }

    @Override
    public String getParentPath() {
        return "mivavan://library";
    }

    @Override
    public ExplorerEntry getParent() {
        return new LibraryRootEntry(getContext());
    }

    @Override
    public boolean shouldShowLoading() {
        return true;
    }
}
