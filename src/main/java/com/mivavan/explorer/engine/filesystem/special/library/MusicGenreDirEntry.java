/*
 * Presents genres with the shared zero-id convention: the root lists all genres sorted by name,
 * and a nonzero id lists the tracks in that genre. Because track rows do not carry a genre column
 * here, listing a genre's songs takes two queries. The first reads the member audio ids, and the
 * second fetches those tracks with an IN clause. Path and parent methods mirror the album and
 * artist entries. Errors from the song query become IOException.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.MiscUtils;

import java.io.IOException;
import java.util.ArrayList;

class MusicGenreDirEntry extends MusicBaseDir {

    MusicGenreDirEntry(Context context) {
        super(context);
    }

    /**
     * For a nonzero id, the genre name is fetched by id; if no row matches, mName stays null.
     */
    MusicGenreDirEntry(Context context, long genreId) {
        super(context);
        mId = genreId;
        if (mId == 0) {
            mName = context.getString(R.string.genre);
        } else {
            String[] projection = new String[] {
                    MediaStore.Audio.Genres.NAME
            };
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Audio.Genres._ID + "=?", MiscUtils.genArgs(mId),
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                mName = cursor.getString(0);
            }
            MiscUtils.tryClose(cursor);
        }
    }

    /**
     * First collects every audio id from the genre's members table, then loads those tracks from
     * the media table sorted by title key. Title and artist come from each track's own row.
     */
    private static ArrayList getGenreSongs(Context context, long genreId)
            throws IOException {
        ArrayList results = new ArrayList();

        ContentResolver cr = context.getContentResolver();

        String[] w1 = new String[] {
                MediaStore.Audio.Genres.Members.AUDIO_ID
        };

        Uri genreUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
        Cursor cursor = cr.query(genreUri, w1, null, null, null);
        // The array is sized from the cursor count so that each member row has a slot; with no
        // cursor it is empty.
        long[] idsInGenre = new long[cursor != null ? cursor.getCount() : 0];
        if (cursor != null && cursor.moveToFirst()) {
            int count = 0;
            do {
                idsInGenre[count++] = cursor.getLong(0);
            } while (cursor.moveToNext());
        }
        MiscUtils.tryClose(cursor);

        String[] w2 = new String[] {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST
        };
        // selects the tracks whose ids belong to the genre
        StringBuilder inselect = MiscUtils.getStringBuilder().append(MediaStore.Audio.Media._ID)
                .append(" IN (");

        // For ids 3, 7 and 12 this builds "_id IN (3,7,12)", with a comma placed before every id
        // except the first. The ids are numbers appended directly, so no selection arguments are
        // passed.
        boolean first = true;
        for (long id : idsInGenre) {
            if (first)
                first = false;
            else
                inselect.append(',');
            inselect.append(id);
        }
        inselect.append(')');

        Cursor c2 = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, w2,
                inselect.toString(), null, MediaStore.Audio.Media.TITLE_KEY);

        if (c2 != null && c2.moveToFirst()) {
            do {
                String path = c2.getString(1);
                long id = c2.getLong(0);
                MusicTrackEntry entry = new MusicTrackEntry(context, path, id);
                entry.mName = c2.getString(2);
                entry.mArtist = c2.getString(3);
                results.add(entry);
            } while (c2.moveToNext());
        }
        MiscUtils.tryClose(c2);

        return results;

    }

    /**
     * Returns one entry per genre, filled from the cursor without a per-row lookup.
     */
    private static ArrayList getGenres(Context context) {
        String[] proj = new String[] {
                MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME
        };

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                proj, null, null,MediaStore.Audio.Genres.NAME);

        ArrayList<ExplorerEntry> files = new ArrayList<ExplorerEntry>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                MusicGenreDirEntry entry = new MusicGenreDirEntry(context);
                entry.mId = cursor.getLong(0);
                entry.mName = cursor.getString(1);
                files.add(entry);
            } while (cursor.moveToNext());
        }

        MiscUtils.tryClose(cursor);

        return files;
    }

    static MusicGenreDirEntry root(Context context) {
        MusicGenreDirEntry entry = new MusicGenreDirEntry(context);
        entry.mId = 0;
        entry.mName = context.getString(R.string.genre);
        return entry;
    }

    @Override
    public String getPath() {
        return mId == 0 ? "mivavan://library/music/genre" : "mivavan://library/music/genre/" + mId;
    }

    @Override
    public int getIconResId() {
        return mId == 0 ? R.drawable.mimetype_dir_music : R.drawable.mimetype_album;
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return mId == 0 ? new MusicRootDirEntry(context) : root(context);
    }

    @Override
    public String getParentPath() {
        return mId == 0 ? "mivavan://library/music" : "mivavan://library/music/genre/0";
    }

    /**
     * Only the song query is wrapped, so a failure there reaches the caller as an IOException
     * carrying just the message.
     */
    @Override
    public ArrayList getChilds(Context context) throws IOException {
        if (mId == 0) {
            return getGenres(context);
        }
        try {
            return getGenreSongs(context, mId);
        } catch (Throwable e) {
            throw new IOException(e.getMessage());
        }
    }
}
