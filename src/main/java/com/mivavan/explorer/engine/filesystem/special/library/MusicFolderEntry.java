/*
 * Shows a real folder on disk inside the music library, listing the audio files the media store
 * has indexed under its path rather than reading the directory. Children come from one LIKE query
 * on the file path, filtered by size, and become track entries carrying title and artist. Its path
 * is the library folders prefix followed by the absolute folder path, and its parent is the folder
 * root.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.core.util.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class MusicFolderEntry extends FileEntry {
    MusicFolderEntry(File path) {
        super(path.getPath());
    }

    @Override
    public ArrayList getChilds(Context context) throws IOException {
        try {
            ArrayList<ExplorerEntry> files = new ArrayList<ExplorerEntry>();
            String[] projection = new String[] {
                    MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST
            };

            // ESCAPE with a backslash makes percent and underscore signs in the folder name match
            // literally instead of acting as wildcards.
            String selection = MediaStore.Audio.Media.DATA + " LIKE ? ESCAPE '\\'";
            // Backslashes are doubled first so that the escapes added afterwards for % and _ are
            // not doubled again. For example, /sdcard/my_band becomes /sdcard/my\_band/%, which
            // also matches files in nested subfolders.
            String[] selectionArgs = new String[] {
                getFile().getPath().replace("\\", "\\\\").replace("%", "\\%")
                        .replace("_", "\\_") + "/%"
            };

            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, selectionArgs, MediaStore.Audio.Media.TITLE_KEY);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int size = cursor.getInt(0);
                    // only files larger than about 1 MB are listed
                    if (size > 1000 * 1000) {
                        String path = cursor.getString(1);
                        long id = cursor.getLong(2);
                        MusicTrackEntry entry = new MusicTrackEntry(context, path, id);
                        entry.mName = cursor.getString(3);
                        entry.mArtist = cursor.getString(4);
                        files.add(entry);
                    }

                } while (cursor.moveToNext());
            }

            MiscUtils.tryClose(cursor);

            return files;
        } catch (Throwable e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Offers only refresh, bookmark, startup and shortcut actions, since the listing is a query
     * result and not a directory to edit.
     */
    @Override
    public ArrayList getActions(Context context) {
        ArrayList results = new ArrayList();
        results.add(ACTION.REFRESH);
        results.add(ACTION.ADD_BOOKMARK);
        results.add(ACTION.SET_STARTUP);
        results.add(ACTION.CREATE_SHORTCUT);
        return results;
    }

    @Override
    public String getPath() {
        return "mivavan://library/music/folders" + getFile().getPath();
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_music;
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return new MusicFolderRootEntry(context);
    }

    @Override
    public boolean shouldShowLoading() {
        return true;
    }

}
