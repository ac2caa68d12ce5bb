/*
 * Maps the media store's playlists onto the library tree, with the id deciding whether the entry
 * is the root list (0) or a single playlist; path, parent, actions and children all branch on that
 * same test. The root's children come from a query of playlist ids sorted by name, one entry per
 * id, and each entry's constructor then looks up its own name. A playlist's children come from the
 * shared track query in MusicTracksDirEntry, run on that playlist's members table. addToMe appends
 * tracks after the current members, finding entries that are not tracks by their file path.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.utils.LocalContentUtils;
import com.mivavan.explorer.core.util.MiscUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Playlists of the media store. mId 0 is the root listing every playlist, where a new one can be
 * created; any other id is one playlist, listing its tracks in play order.
 */
public class MusicPlaylistDirEntry extends MusicBaseDir {

    /**
     * Id 0 takes its name from resources with no query; any other id reads its name from the
     * playlists table, and when no row matches, mName is not assigned here.
     */
    MusicPlaylistDirEntry(Context context, long id) {
        super(context);
        mId = id;
        if (id == 0) {
            mName = context.getString(R.string.playlists);
        } else {
            Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Playlists.NAME}, MediaStore.Audio.Playlists._ID + "=?",
                    MiscUtils.genArgs(id), null);
            if (cursor != null && cursor.moveToFirst())
                mName = cursor.getString(0);
            // Closed whether or not a row was found, before the constructor returns.
            MiscUtils.tryClose(cursor);
        }
    }

    static MusicPlaylistDirEntry root(Context context) {
        return new MusicPlaylistDirEntry(context, 0);
    }

    @Override
    public String getPath() {
        return mId == 0 ? "mivavan://library/music/playlists" : "mivavan://library/music/playlists/" + mId;
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        // Each call builds a fresh parent object: a playlist gets a new root, and the root gets a
        // new music root.
        return mId == 0 ? new MusicRootDirEntry(context) : root(context);
    }

    @Override
    public String getParentPath() {
        return mId == 0 ? "mivavan://library/music" : "mivavan://library/music/playlists";
    }

    @Override
    public ArrayList getActions(Context context) {
        ArrayList actions = super.getActions(context);
        // Index 0 puts the create action ahead of every inherited action, and only the root gets
        // it.
        if (mId == 0)
            actions.add(0, ACTION.CREATE_NEW_PLAYLIST);
        return actions;
    }

    @Override
    public ArrayList getChilds(Context context) throws IOException {
        // AUDIO_ID is given as the id column so each track entry carries the media id, not the
        // member row's id; addToMe relies on this when it inserts that id.
        if (mId != 0)
            return MusicTracksDirEntry.getTracks(context, MediaStore.Audio.Playlists.Members.getContentUri("external", mId),
                    MediaStore.Audio.Playlists.Members.AUDIO_ID, null);
        ArrayList<ExplorerEntry> playlists = new ArrayList<ExplorerEntry>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, null, null, MediaStore.Audio.Playlists.NAME);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                playlists.add(new MusicPlaylistDirEntry(context, cursor.getLong(0)));
            } while (cursor.moveToNext());
        }
        MiscUtils.tryClose(cursor);
        return playlists;
    }

    /**
     * Appends the tracks of the media store among the entries to this playlist.
     */
    public void addToMe(Context context, ExplorerEntry[] entries) {
        // New members are numbered after the current count: with 3 members the next two get play
        // order 4 and 5. A null cursor leaves order at 0, so the first one gets 1.
        int order = 0;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", mId),
                new String[]{MediaStore.Audio.Playlists.Members._ID}, null, null, null);
        if (cursor != null)
            order = cursor.getCount();
        MiscUtils.tryClose(cursor);
        for (ExplorerEntry entry : entries) {
            // Entries that are not tracks are looked up by path; trackId returns -1 when the store
            // has no such file, and those entries are skipped without an insert.
            long audioId = entry instanceof MusicTrackEntry ? ((MusicTrackEntry) entry).getId() : trackId(context, entry);
            if (audioId < 0)
                continue;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
            // The pre-increment gives each inserted track the next number, so their order in the
            // array is kept.
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++order);
            context.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", mId), values);
        }
    }

    /**
     * Matches the DATA column exactly against the entry's path and takes the first row; returns -1
     * for a null or empty cursor.
     */
    private static long trackId(Context context, ExplorerEntry entry) {
        long id = -1;
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "=?",
                MiscUtils.genArgs(entry.getPath()), null);
        if (cursor != null && cursor.moveToFirst())
            id = cursor.getLong(0);
        MiscUtils.tryClose(cursor);
        return id;
    }
}
