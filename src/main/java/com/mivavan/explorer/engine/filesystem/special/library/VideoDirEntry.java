/*
 * Lists the videos known to the media store in title order, keeping rows whose path is present and
 * whose file still exists on disk. Each entry is named by its file name, not by the store's title.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.util.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The videos of the media store that are still there, by title.
 */
class VideoDirEntry extends LibraryDirectory.LibraryBaseDirectory {
    VideoDirEntry(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.videos);
    }

    @Override
    public ArrayList getChilds(Context context) throws IOException {
        ArrayList result = new ArrayList();
        // Only path and id are fetched, read below as indexes 0 and 1.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID}, null, null,
                MediaStore.Video.Media.TITLE);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(0);
                // Rows with a null path or a missing file are skipped, but they stay in the store.
                if (path != null && new File(path).exists()) {
                    LibraryDirectory.ContentProviderEntry entry = new LibraryDirectory.ContentProviderEntry(context, path, cursor.getLong(1));
                    // "/sdcard/a/clip.mp4" is shown as "clip.mp4", while the order comes from the
                    // title column, so the names shown need not be alphabetical.
                    entry.mName = new File(path).getName();
                    result.add(entry);
                }
            } while (cursor.moveToNext());
        }
        MiscUtils.tryClose(cursor);
        return result;
    }

    @Override
    public String getPath() {
        return "mivavan://library/video";
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_video;
    }
}
