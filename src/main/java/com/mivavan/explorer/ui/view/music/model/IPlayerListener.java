/*
 * Callbacks a music player sends to observers when shuffle or repeat settings change, when track
 * details arrive, and when the playback or player state moves.
 */
package com.mivavan.explorer.ui.view.music.model;

import com.mivavan.explorer.core.playable.SongDetail;
import com.mivavan.explorer.ui.view.music.MusicConst.PlaybackState;
import com.mivavan.explorer.ui.view.music.MusicConst.PlayerState;
import com.mivavan.explorer.ui.view.music.MusicConst.RepeatMode;

public interface IPlayerListener {

    public void onConfigChanged(boolean isShuffleMode, RepeatMode repeatMode);

    public void onMetadataRetrieved(SongDetail infos);

    /**
     * The player is passed along so the listener can query it directly.
     */
    public void onPlaybackStateChanged(PlaybackState state, IPlayer tracking);

    public void onPlayerStateChanged(PlayerState state, IPlayer tracking, SongDetail infos);
}
