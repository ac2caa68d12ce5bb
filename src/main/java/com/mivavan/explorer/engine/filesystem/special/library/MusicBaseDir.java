/*
 * Gives music library directories a shared numeric id and display name, with the music folder icon
 * as the default.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.filesystem.special.SemiSystemDirectory;

abstract class MusicBaseDir extends SemiSystemDirectory {
    protected MusicBaseDir(Context context) {
        super(context);
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_music;
    }

    /**
     * Subclasses treat 0 as their category root and any other value as a media store row id.
     */
    protected long mId;

    protected String mName;

    @Override
    public String getName() {
        return mName;
    }
}
