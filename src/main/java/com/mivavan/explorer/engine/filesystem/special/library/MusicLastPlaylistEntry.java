/*
 * An action entry in the music library that replays the last played list when run. excute loads
 * that list and hands it as an array to the music service to start playback. It then opens the
 * music viewer only when the given context is the main explorer activity; from any other context
 * it only starts playback.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ActionEntry;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.ui.activity.ExplorerMainActivity;
import com.mivavan.explorer.ui.activity.viewer.MusicViewerActivity;
import com.mivavan.explorer.ui.view.music.model.PlayablePlaylist;
import com.mivavan.explorer.ui.view.music.service.MusicService;
import com.mivavan.explorer.utils.AppUtils;

import java.util.ArrayList;

class MusicLastPlaylistEntry extends ActionEntry {
    MusicLastPlaylistEntry(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "mivavan://library/music/lastplay";
    }

    @Override
    public String getName() {
        return "Last played";
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_action_music_player;
    }

    @Override
    public void excute(Context context) {
        ArrayList<Playable> list = PlayablePlaylist.loadLastPlayed(context);
        MusicService.play(context, list.toArray(new Playable[list.size()]));

        // Opening the viewer through AppUtils needs the main activity, so other contexts skip that
        // step.
        if (context instanceof ExplorerMainActivity) {
            AppUtils.startActivity((ExplorerMainActivity) context, MusicViewerActivity.class, Intent.ACTION_VIEW);
        }
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return new MusicRootDirEntry(context);
    }

    @Override
    public String getParentPath() {
        return "mivavan://library/music";
    }


}
