/*
 * Receives MediaPlayer callbacks for MusicService and writes the service's package-visible fields
 * directly. Buffering, completion and error reports update state and notify; preparation starts
 * playback, then fetches song metadata asynchronously, falling back to a placeholder detail built
 * from the song name.
 */
package com.mivavan.explorer.ui.view.music.service;

import android.media.MediaPlayer;

import com.mivavan.explorer.core.playable.SongDetail;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.ui.view.music.MusicConst.PlaybackState;
import com.mivavan.explorer.ui.view.music.model.PlayingPlayable;

class PlayerListener implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    final MusicService service;

    PlayerListener(MusicService service) {
        this.service = service;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        service.mCurrentBuffer = percent;
        // BUFFERING goes to listeners without changing mPlaybackState, so getPlaybackState keeps
        // reporting the real state while listeners read getCurrentBuffer.
        service.notifyPlaybackStateChanged(PlaybackState.BUFFERING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        service.mPlaybackState = PlaybackState.COMPLETED;
        service.notifyPlaybackStateChanged(service.mPlaybackState);
        // COMPLETED is announced first, then next(false) advances as the natural end of a track.
        service.next(false);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        PlayingPlayable current = service.getPlaying();
        current.setState(PlaybackState.ERROR);
        service.mPlaybackState = PlaybackState.ERROR;
        service.notifyPlaybackStateChanged(service.mPlaybackState);
        service.startReleaseTimer();
        // Returning true marks the error as handled, so MediaPlayer does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        final PlayingPlayable playing = service.getPlaying();
        // Duration is stored before start; listeners get STARTED, then PLAYING once the item and
        // service states are updated.
        playing.setDuration(mp.getDuration());

        service.notifyPlaybackStateChanged(PlaybackState.STARTED);
        service.mPlayer.start();
        playing.setState(PlaybackState.PLAYING);
        service.mPlaybackState = PlaybackState.PLAYING;
        service.notifyPlaybackStateChanged(service.mPlaybackState);

        playing.getInfosAsync(service, new SimpleTaskCallback<SongDetail>() {

            private void returnData(SongDetail data) {
                // A failed or null lookup becomes a Phantom detail named after the song; either
                // way the duration comes from the player.
                if (data == null) {
                    data = SongDetail.Phantom(playing.getName());
                }
                data.setDuration(service.mPlayer.getDuration());

                service.notifyMetadata(data);
            }

            @Override
            public void onFail(Throwable t) {
                returnData(SongDetail.Phantom(playing.getName()));
            }

            @Override
            public void onSuccess(SongDetail data) {
                returnData(data);
            }
        });
    }
}
