/*
 * Contract for a music player: read its buffer, state, progress, current track and playlist, and
 * drive playback, seeking, removal, and the shuffle and repeat toggles.
 */
package com.mivavan.explorer.ui.view.music.model;

import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.ui.view.music.MusicConst.PlaybackState;
import com.mivavan.explorer.ui.view.music.MusicConst.RepeatMode;

public interface IPlayer {

    public int getCurrentBuffer();

    public PlaybackState getPlaybackState();

    public PlayingPlayable getPlaying();

    public PlayablePlaylist getPlaylist();

    public int getProgress();

    public void playOnPlaylist(PlayingPlayable playable);

    public void remove(Playable... playables);

    /**
     * Position given in milliseconds.
     */
    public void seek(int msec);

    /**
     * Returns the mode in effect after toggling.
     */
    public RepeatMode toggleRepeat();

    public boolean toggleShuffle();

    public void pause();

    public void play();

    public void next();

    public void back();
}
