package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;

import java.io.IOException;

/**
 * A track of the media store, shown by its title with its artist.
 */
class MusicTrackEntry extends LibraryDirectory.ContentProviderEntry {
    String mArtist;

    MusicTrackEntry(Context context, String path, long id) throws IOException {
        super(context, path, id);
    }

    @Override
    public String getSecondaryInfo(Context context) {
        return mArtist;
    }
}
