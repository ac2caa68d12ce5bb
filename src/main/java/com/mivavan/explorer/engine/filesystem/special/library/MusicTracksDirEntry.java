/*
 * Lists every track flagged as music, and supplies getTracks, which playlists reuse for their
 * members. getTracks turns a media store table with path, title and artist columns into
 * MusicTrackEntry objects. The caller picks the id column and which rows are kept.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.MiscUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Every track of the media store, by title.
 */
class MusicTracksDirEntry extends MusicBaseDir {
    MusicTracksDirEntry(Context context) {
        super(context);
        mName = context.getString(R.string.tracks);
    }

    @Override
    public String getPath() {
        return "mivavan://library/music/tracks";
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return new MusicRootDirEntry(context);
    }

    @Override
    public String getParentPath() {
        return "mivavan://library/music";
    }

    @Override
    public ArrayList getChilds(Context context) throws IOException {
        // IS_MUSIC != 0 keeps only rows the store flags as music.
        return getTracks(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.IS_MUSIC + "!=0");
    }

    /**
     * The tracks of a media store table: its path, id, title and artist columns.
     */
    static ArrayList getTracks(Context context, android.net.Uri uri, String idColumn, String selection) throws IOException {
        // The indexes read below depend on this column order: 0 path, 1 the caller's id column, 2
        // title, 3 artist.
        String[] projection = new String[]{MediaStore.Audio.Media.DATA, idColumn, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, null,
                MediaStore.Audio.Media.TITLE_KEY);
        ArrayList<ExplorerEntry> files = new ArrayList<ExplorerEntry>();
        // A null or empty cursor gives an empty list.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                MusicTrackEntry entry = new MusicTrackEntry(context, cursor.getString(0), cursor.getLong(1));
                // Title and artist are set on the entry after construction; the artist becomes its
                // secondary info.
                entry.mName = cursor.getString(2);
                entry.mArtist = cursor.getString(3);
                files.add(entry);
            } while (cursor.moveToNext());
        }
        MiscUtils.tryClose(cursor);
        return files;
    }
}
