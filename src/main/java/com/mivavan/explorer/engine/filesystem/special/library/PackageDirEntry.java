/*
 * Lists the package files recorded in the app's database, keeping only those whose file still
 * exists. Nothing is listed when the SD card is not mounted.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The package (apk) files the scanner found that are still there.
 */
class PackageDirEntry extends LibraryDirectory.LibraryBaseDirectory {
    PackageDirEntry(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.packages);
    }

    @Override
    public ArrayList getChilds(Context context) throws IOException {
        ArrayList result = new ArrayList();
        // When the card is not mounted, an empty list is returned and the database is not read.
        if (FileUtils.isSDCardMounted()) {
            // Paths come from the database helper's document list for code 167. Each is checked on
            // disk, so stale records are skipped but not removed.
            for (String path : DbHelper.getInstance(context).getAllDocuments(167)) {
                if (new File(path).exists())
                    result.add(new LibraryDirectory.LocalContentEntry(getContext(), path));
            }
        }
        return result;
    }

    @Override
    public String getPath() {
        return "mivavan://library/apk";
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_apk;
    }
}
