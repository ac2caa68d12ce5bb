/*
 * Publishes playback state and song metadata to the system remote control display through
 * RemoteControlClient. It also routes media button presses to MusicIntentReceiver. instance
 * returns a working client from API 14 up and a DumbClient with empty methods below that. register
 * must run before the listener callbacks have any effect, because each one checks isRegistered;
 * release undoes the registration. Text metadata is written in one pass, and the cover art is
 * added later from an async load. mCurrentDetail guards that load so artwork for a replaced song
 * is ignored.
 */
package com.mivavan.explorer.ui.view.music.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Build;

import com.mivavan.explorer.core.playable.SongDetail;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.ui.view.music.MusicConst.PlaybackState;
import com.mivavan.explorer.ui.view.music.MusicConst.PlayerState;
import com.mivavan.explorer.ui.view.music.MusicConst.RepeatMode;
import com.mivavan.explorer.ui.view.music.model.IPlayer;
import com.mivavan.explorer.ui.view.music.model.IPlayerListener;

@SuppressLint("NewApi")
public class MusicRemoteControl extends ContextWrapper implements IPlayerListener {

    /**
     * Created by register; null until register first runs.
     */
    RemoteControlClient mRemoteClient;
    /**
     * Guards every callback and makes repeated register or release calls do nothing.
     */
    private boolean isRegistered = false;
    /**
     * The latest detail published, compared by identity when the cover art arrives.
     */
    private SongDetail mCurrentDetail;

    MusicRemoteControl(Context base) {
        super(base);
    }

    private ComponentName getMediaComponent(Context context) {
        // register and release build the same component, so release unregisters exactly the
        // receiver that register registered.
        return new ComponentName(context.getPackageName(), MusicIntentReceiver.class.getName());
    }

    public static MusicRemoteControl instance(Context context) {
        // RemoteControlClient needs API 14, so older devices get the no-op subclass.
        if (Build.VERSION.SDK_INT >= 14) {
            return new MusicRemoteControl(context);
        } else {
            return new DumbClient(context);
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackState state, IPlayer player) {
        // Before register, mRemoteClient is null, so this check also keeps it from being used.
        if (isRegistered)
            switch (state) {
                case STARTED:
                case PLAYING:
                    mRemoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    break;

                // IDLE is shown as paused. PREPARING and any other unlisted state reach the
                // default branch and leave the displayed state as it was.
                case PAUSED:
                case IDLE:
                    mRemoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    break;

                case STOPPED:
                    mRemoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
                    break;

                case ERROR:
                    mRemoteClient.setPlaybackState(RemoteControlClient.PLAYSTATE_ERROR);
                    break;

                default:
                    break;
            }
    }

    @Override
    public void onMetadataRetrieved(final SongDetail detail) {
        if (isRegistered) {
            mCurrentDetail = detail;
            // Passing true clears all earlier metadata, artwork included, so nothing from the
            // previous song carries over.
            RemoteControlClient.MetadataEditor metadataEditor = mRemoteClient.editMetadata(true);
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, detail.getTitle());
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, detail.getArtist());
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, detail.getAlbum());
            metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_GENRE, detail.getGenre());
            metadataEditor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, detail.getDuration());
            metadataEditor.apply();
            // cover art is loaded asynchronously and added afterwards
            detail.getCoverArtAsync(this, new TaskCallBack.SimpleTaskCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap result) {
                    // artwork of a song that is no longer current is dropped.
                    if (!isRegistered || detail != mCurrentDetail)
                        return;
                    // Passing false keeps the text fields already written and only adds the
                    // artwork.
                    RemoteControlClient.MetadataEditor metadataEditor = mRemoteClient.editMetadata(false);
                    metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, result);
                    metadataEditor.apply();
                }

                @Override
                public void onFail(Throwable throwable) {
                }
            });
        }
    }

    @Override
    public void onConfigChanged(boolean shuffle, RepeatMode repeat) {
    }

    @Override
    public void onPlayerStateChanged(PlayerState state, IPlayer player, SongDetail currentPlayable) {
    }

    public void register(Context context) {
        if (!isRegistered) {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            ComponentName myEventReceiver = getMediaComponent(context);

            // build the PendingIntent for the remote control client
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(myEventReceiver);

            // The button PendingIntent is a broadcast aimed directly at MusicIntentReceiver, built
            // on the application context.
            mRemoteClient = new RemoteControlClient(PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                    intent, 0));
            // These flags choose which transport buttons the system remote control offers.
            mRemoteClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_REWIND | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                    | RemoteControlClient.FLAG_KEY_MEDIA_FAST_FORWARD | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                    | RemoteControlClient.FLAG_KEY_MEDIA_NEXT | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                    | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE);

            // register the Remote Control
            mAudioManager.registerMediaButtonEventReceiver(myEventReceiver);
            mAudioManager.registerRemoteControlClient(mRemoteClient);

            isRegistered = true;
        }
    }

    public void release(Context context) {
        if (isRegistered) {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            ComponentName myEventReceiver = getMediaComponent(context);

            // unregister the Remote Control
            mAudioManager.unregisterMediaButtonEventReceiver(myEventReceiver);
            // mRemoteClient is not cleared here; the next register call replaces it with a new
            // client.
            mAudioManager.unregisterRemoteControlClient(mRemoteClient);
            isRegistered = false;
        }
    }

    /**
     * Every method is overridden as a no-op, so callers use the same calls on devices below API 14
     * without checking the version.
     */
    static class DumbClient extends MusicRemoteControl {

        DumbClient(Context base) {
            super(base);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state, IPlayer player) {
        }

        @Override
        public void onMetadataRetrieved(SongDetail detail) {
        }

        @Override
        public void onPlayerStateChanged(PlayerState state, IPlayer player, SongDetail currentPlayable) {
        }

        @Override
        public void onConfigChanged(boolean shuffle, RepeatMode repeat) {
        }

        @Override
        public void register(Context context) {
        }

        @Override
        public void release(Context context) {
        }

    }
}
