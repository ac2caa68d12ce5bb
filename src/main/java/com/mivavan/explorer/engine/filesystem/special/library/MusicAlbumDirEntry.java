/*
 * Presents the albums of the music library through one class with two roles, chosen by mId. Zero
 * is the root that lists every album; any other value is a single album that lists its tracks.
 * getChilds branches on that id to query the media store, building album entries from the albums
 * table or track entries filtered by album id. Path, parent, icon and thumbnail methods branch on
 * the same zero test, so the root leads up to the music root and an album leads back to the album
 * root.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.ThumbnailUtils;

import java.io.IOException;
import java.util.ArrayList;

class MusicAlbumDirEntry extends MusicBaseDir {
    /**
     * Artist shown as secondary info and copied onto every track of this album; it stays null when
     * the lookup finds no row.
     */
    private String mArtist;

    MusicAlbumDirEntry(Context context) {
        super(context);
    }

    /**
     * Builds an entry from an id alone. For a nonzero id, one query fetches both the album name
     * and its artist; if no row matches, mName and mArtist stay null.
     */
    MusicAlbumDirEntry(Context context, long albumId) {
        super(context);
        mId = albumId;
        if (mId == 0) {
            mName = context.getString(R.string.album);
        } else {
            String[] projection = new String[] {
                    MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST
            };
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Audio.Albums._ID + "=?", MiscUtils.genArgs(mId),
                    MediaStore.Audio.Albums.ARTIST_KEY);
            if (cursor != null && cursor.moveToFirst()) {
                mName = cursor.getString(0);
                mArtist = cursor.getString(1);
            }
            MiscUtils.tryClose(cursor);
        }

    }

    /**
     * Queries all audio whose album id matches, sorted by title key, and wraps each row as a track
     * entry. The artist comes from the album rather than from each track row, so every track shows
     * the same artist. A null or empty cursor gives an empty list.
     */
    private static ArrayList getAlbumSongs(Context context, long albumId,
            String artist) throws IOException {

        Cursor cursor;
        String[] projection = new String[] {
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE

        };

        String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
        String[] selectionArgs = new String[] {
                String.valueOf(albumId)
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
     * Lists every album sorted by album key. Each entry is built with the id-free constructor, so
     * no extra query runs per row, and its id, name and artist are filled straight from the
     * cursor.
     */
    private static ArrayList getAlbums(Context context) {
        String[] proj = new String[] {
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST
        };

        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                proj, null, null,
                MediaStore.Audio.Albums.ALBUM_KEY);

        ArrayList<ExplorerEntry> files = new ArrayList<ExplorerEntry>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                MusicAlbumDirEntry entry = new MusicAlbumDirEntry(context);
                entry.mId = cursor.getLong(0);
                entry.mName = cursor.getString(1);
                entry.mArtist = cursor.getString(2);
                files.add(entry);
            } while (cursor.moveToNext());
        }

        MiscUtils.tryClose(cursor);

        return files;
    }

    /**
     * Gives the same state as the id constructor with zero, without going through its branch.
     */
    static MusicAlbumDirEntry root(Context context) {
        MusicAlbumDirEntry entry = new MusicAlbumDirEntry(context);
        entry.mId = 0;
        entry.mName = context.getString(R.string.album);
        return entry;
    }

    @Override
    public String getPath() {
        return mId == 0 ? "mivavan://library/music/album" : "mivavan://library/music/album/" + mId;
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
        return mId == 0 ? "mivavan://library/music" : "mivavan://library/music/album/0";
    }

    @Override
    public String getSecondaryInfo(Context context) {
        return mArtist;
    }

    @Override
    public ArrayList getChilds(Context context) throws IOException {
        // A zero id lists the albums; any other id lists the tracks of that album, each carrying
        // this entry's artist.
        return mId == 0 ? getAlbums(context) : getAlbumSongs(context, mId, mArtist);
    }

    @Override
    public Bitmap getThumb(Context context) {
        return ThumbnailUtils.getAlbumArt(context, mId);
    }

    /**
     * Only a real album has art to fetch; the root shows its folder icon instead.
     */
    @Override
    public boolean isThumbable() {
        return mId != 0;
    }

}
