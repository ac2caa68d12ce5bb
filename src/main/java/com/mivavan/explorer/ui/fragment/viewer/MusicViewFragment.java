package com.mivavan.explorer.ui.fragment.viewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.ui.view.music.service.MusicService;
import com.mivavan.explorer.ui.view.music.view.MusicPlayerView;
import com.mivavan.explorer.ui.view.music.view.MusicPlayerViewTablet;

/**
 * The music player screen: the phone or the tablet player, which binds the music service. A file
 * given to it is played; with none, the player shows what the service plays.
 */
public class MusicViewFragment extends ViewerFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View player = isTablet ? new MusicPlayerViewTablet(getActivity()) : new MusicPlayerView(getActivity());
        player.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return player;
    }

    @Override
    public void onLoad(ExplorerEntry file) {
        Playable playable = file.createPlayable(getActivity());
        if (playable != null)
            MusicService.play(getActivity(), new Playable[]{playable});
    }
}
