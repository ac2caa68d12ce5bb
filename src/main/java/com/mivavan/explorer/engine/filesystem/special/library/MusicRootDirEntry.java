/*
 * Serves the fixed music node of the library tree: its name and icon come from resources, and its
 * listing is built without any query. MusicPlaylistDirEntry returns here as the parent of its
 * root.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;

import com.mivavan.explorer.R;

import java.util.ArrayList;

/**
 * The music library: by album, artist, genre, playlist, all tracks, folders, and the last played
 * list.
 */
class MusicRootDirEntry extends LibraryDirectory.LibraryBaseDirectory {
    MusicRootDirEntry(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.music);
    }

    @Override
    public String getPath() {
        return "mivavan://library/music";
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_music;
    }

    @Override
    public ArrayList getChilds(Context context) {
        // Each call creates new child objects in this fixed order. The root helpers follow the
        // pattern of MusicPlaylistDirEntry.root, which returns a new id-0 instance each time.
        ArrayList childs = new ArrayList();
        childs.add(MusicAlbumDirEntry.root(context));
        childs.add(MusicArtistDirEntry.root(context));
        childs.add(MusicGenreDirEntry.root(context));
        childs.add(MusicPlaylistDirEntry.root(context));
        childs.add(new MusicTracksDirEntry(context));
        childs.add(new MusicFolderRootEntry(context));
        childs.add(new MusicLastPlaylistEntry(context));
        return childs;
    }
}
