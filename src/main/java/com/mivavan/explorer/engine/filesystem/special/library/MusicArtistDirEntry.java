/*
 * Presents artists in the same two-role way: mId zero is the root that lists all artists, and a
 * nonzero id is one artist that lists its tracks. mCount holds the artist's track count as
 * reported by the media store and feeds the plural "songs" text shown as secondary info. getChilds
 * chooses between listing artists and querying tracks by artist id. It passes the artist's name
 * along so that each track shows it.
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

class MusicArtistDirEntry extends MusicBaseDir {

    /**
     * Track count reported by the media store for this artist; it stays 0 for the root or when the
     * lookup finds no row.
     */
    int mCount;

    MusicArtistDirEntry(Context context) {
        super(context);
      }

    /**
     * For a nonzero id, one query fetches both the name and the track count; if no row matches,
     * mName stays null and mCount stays 0.
     */
    MusicArtistDirEntry(Context context, long artistId) {
        super(context);
        mId = artistId;
        if (mId == 0) {
            mName = context.getString(R.string.artist);
        } else {
            String[] projection = new String[] {
                    MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_TRACKS
            };
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Audio.Artists._ID + "=?", MiscUtils.genArgs(mId),
                    MediaStore.Audio.Artists.ARTIST_KEY);
            if (cursor != null && cursor.moveToFirst()) {
                mName = cursor.getString(0);
                mCount = cursor.getInt(1);
            }
            MiscUtils.tryClose(cursor);
        }

    }

      /**
       * Selects audio by artist id, sorted by title key. The artist argument is copied onto every
       * track, so tracks show the name held by the directory entry rather than each row's own
       * artist.
       */
      private static ArrayList getArtistSongs(Context context, long artistId, String artist) throws IOException {

        Cursor cursor;
        String[] projection = new String[] {
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE

        };

        String selection = MediaStore.Audio.Media.ARTIST_ID + "=?";
        String[] selectionArgs = new String[] {
                String.valueOf(artistId)
        };

        String sortOrder = MediaStore.Audio.AudioColumns.TITLE_KEY;
        cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, sortOrder);


        ArrayList<ExplorerEntry> files = new ArrayList<ExplorerEntry>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(0);
                long id = cursor.getLong(1);
                MusicTrackEntry entry = new MusicTrackEntry(context, path, id);
                entry.mName = cursor.getString(2);
                entry.mArtist = artist;
                files.add(entry);
            } while (cursor.moveToNext());
        }


        MiscUtils.tryClose(cursor);

        return files;
    }
    /**
     * Returns one entry per artist, sorted by artist key, filled directly from the cursor, so
     * opening the list costs a single query.
     */
    private static ArrayList getArtists(Context context) {
        String[] proj = new String[] {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS
        };

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                proj, null, null,
                MediaStore.Audio.Artists.ARTIST_KEY);

        ArrayList<ExplorerEntry> files = new ArrayList<ExplorerEntry>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                MusicArtistDirEntry entry = new MusicArtistDirEntry(context);
                entry.mId = cursor.getLong(0);
                entry.mName = cursor.getString(1);
                entry.mCount = cursor.getInt(2);
                files.add(entry);
            } while (cursor.moveToNext());
        }

        MiscUtils.tryClose(cursor);

        return files;
    }

    static MusicArtistDirEntry root(Context context)    {
        MusicArtistDirEntry entry = new MusicArtistDirEntry(context);
        entry.mId = 0;
        entry.mName = context.getString(R.string.artist);
        return entry;
    }

    @Override
    public String getPath() {
        return mId == 0 ? "mivavan://library/music/artist" : "mivavan://library/music/artist/" + mId;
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
        return mId == 0 ? "mivavan://library/music" : "mivavan://library/music/artist/0";
    }

    /**
     * The root shows no secondary text. For an artist with mCount 12, the "songs" plural resource
     * is chosen by the quantity rule for 12 and formatted with 12.
     */
    @Override
    public String getSecondaryInfo(Context context) {
        return mId == 0 ? "" : context.getResources().getQuantityString(R.plurals._songs, mCount,
                mCount);
    }

    @Override
    public ArrayList getChilds(Context context) throws IOException {
        // mName doubles as the artist label written onto every child track.
        return mId == 0 ? getArtists(context) : getArtistSongs(context, mId, mName);
    }

}
