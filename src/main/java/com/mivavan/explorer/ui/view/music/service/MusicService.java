/*
 * Runs music playback as an Android service built around a single MediaPlayer, driven either by
 * intents handled in onStartCommand or by the IPlayer interface handed to bound clients through
 * ServiceBinder. Playback always goes through startPlayingCurrent, which marks the current
 * playlist item PREPARING, resets the player, resolves a streamable path asynchronously and calls
 * prepareAsync; PlayerListener then starts playback and reports buffering, completion and errors
 * back through package-visible fields. Playback state changes fan out to the remote control, the
 * notification and every registered listener. A delayed release message tears the service down 30
 * seconds after it is left unbound and not playing.
 */
package com.mivavan.explorer.ui.view.music.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import com.mivavan.explorer.core.playable.MetadataRetriever;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.playable.SongDetail;
import com.mivavan.explorer.core.util.PrefUtils;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.LazyTaskCallback;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.ui.view.music.MusicConst;
import com.mivavan.explorer.ui.view.music.model.IPlayer;
import com.mivavan.explorer.ui.view.music.model.IPlayerListener;
import com.mivavan.explorer.ui.view.music.model.PlayablePlaylist;
import com.mivavan.explorer.ui.view.music.model.PlayingPlayable;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MusicService extends Service implements MusicConst, IPlayer {

    /**
     * Service-wide playback state, package-visible so PlayerListener can write it; play, pause,
     * seek, resume and the release handler all branch on it.
     */
    PlaybackState mPlaybackState = PlaybackState.IDLE;
    MediaPlayer mPlayer;
    /**
     * Filled and emptied through ServiceBinder and iterated on every notification.
     */
    final ArrayList<IPlayerListener> mListeners = new ArrayList<IPlayerListener>();
    private MusicSoundConfig mSoundConfig;
    private MusicRemoteControl mRemoteControl;
    private MusicNotification mNotification;
    private MetadataRetriever mMetadataRetriever;

    private final ServiceBinder mBinder = new ServiceBinder(this);
    /**
     * Holds the current song; its repeat and shuffle modes are loaded from preferences in onCreate
     * and updated by the toggle methods.
     */
    private PlayablePlaylist mPlaylist = new PlayablePlaylist();
    WifiManager.WifiLock mWifiLock;
    /**
     * Last buffering percentage written by PlayerListener and returned as is by getCurrentBuffer.
     */
    int mCurrentBuffer = 0;
    /**
     * True from onBind or onRebind until onUnbind; while it is set, the release handler does not
     * shut the service down.
     */
    boolean isBinding = false;

    private AudioManager mAudioMngr;

    /**
     * Used when path resolution or data source setup fails; it sets the service to ERROR and arms
     * the release timer but, unlike PlayerListener.onError, leaves the current item's own state
     * unchanged.
     */
    final void handleException(Throwable t) {
        t.printStackTrace();
        mPlaybackState = PlaybackState.ERROR;
        notifyPlaybackStateChanged(mPlaybackState);
        startReleaseTimer();
    }

    // Shuts the service down once nothing is bound and nothing is playing.
    private Handler mReleaseHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The conditions are checked when the message is delivered, so a bind or a resume
            // during the delay keeps the service alive even if the message is still queued;
            // PAUSED, STOPPED and ERROR services are all released.
            if (msg.what == 101 && !isBinding && mPlaybackState != PlaybackState.PLAYING) {
                release(true);
                stopSelf();
            }
        };
    };

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {

        }
    };

    private TaskCallBack mMetadataCallback = new LazyTaskCallback<SongDetail, Void>() {

        @Override
        public void onFail(Throwable t) {

        }

        @Override
        public void onReport(SongDetail data) {

        }

        @Override
        public void onSuccess(Void result) {

        }
    };

    @Override
    public void onCreate() {

        // Release and startPlayingCurrent use the notification, remote control and metadata
        // retriever without null checks, so these must be created here before any playback call.
        mSoundConfig = MusicSoundConfig.instance(this);
        mRemoteControl = MusicRemoteControl.instance(this);
        mNotification = new MusicNotification(this);
        mMetadataRetriever = new MetadataRetriever(this);
        mMetadataRetriever.setCallBack(mMetadataCallback);

        // The lock is not reference counted, so one release frees it however many times acquire
        // ran for streamed songs.
        mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mWifiLock");
        mWifiLock.setReferenceCounted(false);
        mPlaylist.setRepeatMode(getRepeatMode(this));
        mPlaylist.setShuffleMode(isShuffle(this));
        mAudioMngr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.mivavan.music.player.ACTION_MUSIC_SERVICE_STARTED"));
    }

    @Override
    public IBinder onBind(Intent arg0) {
        isBinding = true;
        stopReleaseTimer();
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        isBinding = true;
        stopReleaseTimer();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isBinding = false;
        startReleaseTimer();
        // Returning true makes the system call onRebind for later bindings, which is why onRebind
        // repeats the binding bookkeeping.
        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts this sticky service; there is no command,
        // so only the shutdown timer is armed.
        if (intent == null) {
            startReleaseTimer();
        } else {
            // Any explicit command cancels a pending shutdown before it is dispatched.
            stopReleaseTimer();
            String action = intent.getAction();
            if ("com.mivavan.music.player.ACTION_START_PLAY".equals(action)) {
                play(create(intent.getExtras().<Playable>getParcelableArrayList("com.mivavan.music.player.EXTRA_SONGS")));
            } else if ("com.mivavan.music.player.ACTION_ENQUEUE".equals(action)) {
                enqueue(create(intent.getExtras().<Playable>getParcelableArrayList("com.mivavan.music.player.EXTRA_SONGS")));
            } else if ("com.mivavan.music.player.ACTION_PLAY_PAUSE".equals(action)) {
                // Toggle: every non-playing state listed goes through play(), PLAYING pauses, and
                // states such as PREPARING fall to default and are ignored.
                switch (mPlaybackState) {
                    case ERROR:
                    case IDLE:
                    case STOPPED:
                    case PAUSED:
                        play();
                        break;
                    case PLAYING:
                        pause();
                        break;
                    default:
                        break;
                }
            } else if ("com.mivavan.music.player.ACTION_PLAY".equals(action)) {
                play();
            } else if ("com.mivavan.music.player.ACTION_PAUSE".equals(action)) {
                pause();
            } else if ("com.mivavan.music.player.ACTION_STOP".equals(action)) {
                stop();
            } else if ("com.mivavan.music.player.ACTION_BACK".equals(action)) {
                back();
            } else if ("com.mivavan.music.player.ACTION_NEXT".equals(action)) {
                next();
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Static entry points for callers without a binding; the items travel as a parcelable list and
     * reach onStartCommand.
     */
    public static void play(Context context, Playable... items) {
        start(context, "com.mivavan.music.player.ACTION_START_PLAY", items);
    }

    public static void enqueue(Context context, Playable... items) {
        start(context, "com.mivavan.music.player.ACTION_ENQUEUE", items);
    }

    public static boolean isShuffle(Context context) {
        return PrefUtils.getBooleanPreference(context, "PREF_SHUFFLE_MODE", false);
    }

    public static RepeatMode getRepeatMode(Context context) {
        // Stored as the mode's int form, with REPEAT_ALL when the preference is absent.
        return RepeatMode.create(PrefUtils.getIntPreference(context, "PREF_REPEAT_MODE", RepeatMode.REPEAT_ALL.toInt()));
    }

    public static void setShuffle(Context context, boolean shuffle) {
        PrefUtils.setBooleanPreference(context, "PREF_SHUFFLE_MODE", shuffle);
    }

    public void saveRepeat(Context context, RepeatMode repeatMode) {
        PrefUtils.setIntPreference(context, "PREF_REPEAT_MODE", repeatMode.toInt());
    }

    @Override
    public void back() {
        // The old item is marked STOPPED before the playlist moves back; if previous() yields
        // nothing, the whole service stops.
        PlayingPlayable current = getPlaying();
        if (current != null) {
            current.setState(PlaybackState.STOPPED);
        }
        if (mPlaylist.previous() != null) {
            startPlayingCurrent();
        } else {
            stop();
        }
    }

    @Override
    public void next() {
        next(true);
    }

    /**
     * auto is true for a user skip through next() and false when PlayerListener reports a finished
     * track; a null result from the playlist ends playback through stop().
     */
    final void next(boolean auto) {
        PlayingPlayable current = getPlaying();
        if (current != null) {
            current.setState(PlaybackState.STOPPED);
        }
        if (mPlaylist.next(auto) != null) {
            startPlayingCurrent();
        } else {
            stop();
        }
    }

    /**
     * Wraps each received Playable one to one in a PlayingPlayable, keeping the order.
     */
    public PlayingPlayable[] create(ArrayList<Playable> data) {
        PlayingPlayable[] result = new PlayingPlayable[data.size()];
        for (int i = 0; i < data.size(); i++) {
            result[i] = new PlayingPlayable(data.get(i));
        }
        return result;
    }

    /**
     * Null or empty input is ignored. Only items the playlist accepts count, so listeners hear
     * ADDING and the playlist is saved only if at least one item went in.
     */
    public void enqueue(Playable... items) {
        if (items == null || items.length <= 0)
            return;
        ArrayList<Playable> added = new ArrayList<Playable>();
        for (Playable playable : items) {
            PlayingPlayable item = new PlayingPlayable(playable);
            boolean result = mPlaylist.enqueue(item);
            if (result) {
                added.add(item);
            }
        }
        if (added.size() > 0) {
            notifyPlayerStateChanged(PlayerState.ADDING);
            PlayablePlaylist.savePlaylist(this, mPlaylist);
        }
    }

    @Override
    public int getCurrentBuffer() {
        return mCurrentBuffer;
    }

    @Override
    public PlaybackState getPlaybackState() {
        return mPlaybackState;
    }

    @Override
    public PlayingPlayable getPlaying() {
        return mPlaylist.getCurrentSong();
    }

    @Override
    public PlayablePlaylist getPlaylist() {
        return mPlaylist;
    }

    @Override
    public int getProgress() {
        // Position in milliseconds from the MediaPlayer, or 0 after release(true) has cleared the
        // player.
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void pause() {
        PlayingPlayable item = mPlaylist.getCurrentSong();
        if (item != null) {
            if (mPlaybackState == PlaybackState.PLAYING) {
                mPlayer.pause();
                item.setState(PlaybackState.PAUSED);
                mPlaybackState = PlaybackState.PAUSED;
                notifyPlaybackStateChanged(mPlaybackState);
            }
            // Armed whenever a current song exists, even if it was already paused, so a paused
            // unbound service shuts down after the delay.
            startReleaseTimer();
        }
    }

    @Override
    public void play() {
        if (mPlaylist.getCurrentSong() != null) {
            // IDLE, ERROR and STOPPED restart the current song from preparation, PAUSED resumes in
            // place, and other states are left alone; with an empty playlist it only cancels the
            // shutdown timer.
            switch (mPlaybackState) {
                case IDLE:
                case ERROR:
                case STOPPED:
                    startPlayingCurrent();
                    break;
                case PAUSED:
                    resume();
                    break;
                default:
                    break;
            }
        } else {
            stopReleaseTimer();
        }
    }

    public void play(Playable... items) {
        if (mPlaybackState == PlaybackState.PLAYING) {
            // release(false) drops audio focus, Wi-Fi lock and metadata lookup but keeps the
            // MediaPlayer, which startPlayingCurrent then resets for the new list.
            release(false);
        }
        mPlaylist.clear();
        enqueue(items);
        startPlayingCurrent();
    }

    @Override
    public void playOnPlaylist(PlayingPlayable playable) {

        PlayingPlayable previous = mPlaylist.getCurrentSong();
        // A null result from setTo leaves everything untouched; otherwise the previously current
        // item is marked STOPPED before the newly selected one starts.
        if (mPlaylist.setTo(playable) != null) {
            if (previous != null) {
                previous.setState(PlaybackState.STOPPED);
            }
            startPlayingCurrent();
        }
    }

    @Override
    public void remove(Playable... playables) {
        if (playables == null || playables.length <= 0)
            return;

        List<PlayingPlayable> plays = new ArrayList<PlayingPlayable>();
        for (int i = 0; i < playables.length; i++) {
            plays.add(new PlayingPlayable(playables[i]));
        }

        // The playlist is saved and listeners hear REMOVING even when none of the wrappers matched
        // an entry.
        mPlaylist.removeAll(plays);
        notifyPlayerStateChanged(PlayerState.REMOVING);
        PlayablePlaylist.savePlaylist(this, mPlaylist);

        // Whatever is current after removal is restarted from preparation through playOnPlaylist,
        // even if it was playing before; an emptied playlist stops playback.
        PlayingPlayable playing = getPlaying();
        if (playing != null) {
            playOnPlaylist(playing);
        } else {
            stop();
        }
    }

    @Override
    public void seek(int progress) {
        if (mPlayer != null) {
            // Seeking only happens in PAUSED and PLAYING, the states in which the player has been
            // prepared.
            switch (mPlaybackState) {
                case PAUSED:
                case PLAYING:
                    mPlayer.seekTo(progress);
                    break;
                default:
                    break;
            }
        }
    }

    public void stop() {
        // Listeners see STOPPED before the player is released, then the shutdown timer is armed
        // and the stopped broadcast goes out.
        mPlaybackState = PlaybackState.STOPPED;
        notifyPlaybackStateChanged(mPlaybackState);
        release(true);
        startReleaseTimer();

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.mivavan.music.player.ACTION_MUSIC_SERVICE_STOPPED"));
    }

    @Override
    public RepeatMode toggleRepeat() {
        RepeatMode next;
        // Cycles NONE to REPEAT_ALL to REPEAT_ONE and back to NONE, reading the stored preference;
        // for example a stored REPEAT_ALL becomes REPEAT_ONE, which is saved and applied to the
        // playlist.
        switch (getRepeatMode(this)) {
            case NONE:
                next = RepeatMode.REPEAT_ALL;
                break;
            case REPEAT_ALL:
                next = RepeatMode.REPEAT_ONE;
                break;
            case REPEAT_ONE:
            default:
                next = RepeatMode.NONE;
                break;

        }
        saveRepeat(this, next);
        mPlaylist.setRepeatMode(next);
        return next;
    }

    @Override
    public boolean toggleShuffle() {
        // Flips the stored preference, not the playlist's value, then writes the result to both.
        boolean next = !isShuffle(this);
        setShuffle(this, next);
        mPlaylist.setShuffleMode(next);
        return next;
    }

    final void notifyPlaybackStateChanged(PlaybackState state) {
        // The remote control and notification are updated before the listeners, including the
        // BUFFERING and STARTED reports from PlayerListener.
        mRemoteControl.onPlaybackStateChanged(state, this);
        mNotification.onPlaybackStateChanged(state, this);
        for (IPlayerListener l : mListeners) {
            l.onPlaybackStateChanged(state, this);
        }
    }

    private void notifyPlayerStateChanged(PlayerState state) {
        notifyPlayerStateChanged(state, null);
    }

    private void notifyPlayerStateChanged(PlayerState state, SongDetail detail) {
        for (IPlayerListener l : mListeners) {
            l.onPlayerStateChanged(state, this, detail);
        }
    }

    final void notifyMetadata(SongDetail detail) {
        mRemoteControl.onMetadataRetrieved(detail);
        mNotification.onMetadataRetrieved(detail);;
        for (IPlayerListener l : mListeners) {
            l.onMetadataRetrieved(detail);
        }
    }

    private void resetPlayer() {
        // On first use this creates the player, points all four callbacks at one PlayerListener,
        // keeps a partial wake lock during playback, applies the sound config and puts the service
        // in the foreground.
        if (mPlayer == null) {
            PlayerListener listener = new PlayerListener(this);

            mPlayer = new MediaPlayer();

            mPlayer.setOnCompletionListener(listener);
            mPlayer.setOnErrorListener(listener);
            mPlayer.setOnPreparedListener(listener);
            mPlayer.setOnBufferingUpdateListener(listener);
            mPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

            if (mSoundConfig != null) {
                mSoundConfig.setup(this, mPlayer);
            }
            mNotification.startServiceForeground(this);
        } else {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            // Reset returns the existing player to its idle state so setDataSource can be called
            // again for the next song.
            mPlayer.reset();
        }
    }

    private void resume() {
        // Only acts from PAUSED; cancelling the timer keeps the shutdown armed by pause from
        // firing during playback.
        if (mPlaybackState == PlaybackState.PAUSED) {
            stopReleaseTimer();
            PlayingPlayable current = getPlaying();
            current.setState(PlaybackState.PLAYING);
            mPlayer.start();
            mPlaybackState = PlaybackState.PLAYING;
            notifyPlaybackStateChanged(mPlaybackState);
        }
    }

    final void release(boolean service) {
        mMetadataRetriever.cancel();
        mAudioMngr.abandonAudioFocus(mAudioFocusListener);
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
        // Only release(true) frees the player and leaves the foreground; resetPlayer then builds a
        // new player on the next start.
        if (service) {
            if (mSoundConfig != null) {
                mSoundConfig.release();
            }
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            mNotification.stopServiceForeground(this);
            mRemoteControl.release(this);
        }
    }

    /**
     * Null items are dropped, and if none remain no intent is sent.
     */
    private static void start(Context context, String action, Playable... items) {
        ArrayList<Playable> songs = new ArrayList<Playable>();
        for (Playable playable : items) {
            if (playable != null) {
                songs.add(playable);
            }
        }
        if (!songs.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("com.mivavan.music.player.EXTRA_SONGS", songs);
            Intent i = new Intent(context, MusicService.class);
            i.setAction(action);
            i.putExtras(bundle);
            context.startService(i);
        }
    }

    private void startPlayingCurrent() {
        PlayingPlayable current = getPlaying();
        // An item already marked ERROR is not retried; stop() ends playback instead.
        if (current == null || current.getState() == PlaybackState.ERROR) {
            stop();
        } else {
            current.setState(PlaybackState.PREPARING);

            mAudioMngr.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            mRemoteControl.register(this);

            mPlaybackState = PlaybackState.PREPARING;
            notifyPlaybackStateChanged(mPlaybackState);

            // Reset comes after PREPARING is announced and before the path is resolved, so the
            // player is idle when onSuccess sets its data source.
            resetPlayer();

            // Playback starts later in PlayerListener.onPrepared, once prepareAsync completes.
            current.getStreamablePathAsync(this, new SimpleTaskCallback<String>() {
                @Override
                public void onFail(Throwable t) {
                    handleException(t);
                }

                @Override
                public void onSuccess(String path) {
                    // Keep Wi-Fi awake while streaming from the network
                    if (URLUtil.isHttpUrl(path) || URLUtil.isHttpsUrl(path)) {
                        mWifiLock.acquire();
                    }
                    try {
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mPlayer.setDataSource(path);
                        mPlayer.prepareAsync();
                    } catch (Throwable e) {
                        handleException(e);
                    }
                }
            });

        }
    }

    final void startReleaseTimer() {
        // Each call queues another message 30000 ms ahead without removing earlier ones;
        // stopReleaseTimer clears all of them.
        mReleaseHandler.sendEmptyMessageDelayed(101, 30000L);
    }

    private void stopReleaseTimer() {
        mReleaseHandler.removeMessages(101);
    }

    /**
     * Handed to bound clients to reach the service as an IPlayer and to manage its listener list.
     */
    public static class ServiceBinder extends Binder {

        final MusicService service;

        public ServiceBinder(MusicService controller) {
            super();
            this.service = controller;
        }

        public IPlayer getPlayer() {
            return service;
        }

        public void addListener(IPlayerListener listener) {
            // A new listener immediately receives shuffle and repeat settings, the current
            // playback state and an INIT player state with no detail, so it can draw itself before
            // the next change.
            service.mListeners.add(listener);
            listener.onConfigChanged(MusicService.isShuffle(service),
                    MusicService.getRepeatMode(service));
            listener.onPlaybackStateChanged(getPlayer().getPlaybackState(), getPlayer());
            listener.onPlayerStateChanged(PlayerState.INIT, getPlayer(), null);
        }

        public void removeListener(IPlayerListener listener) {
            service.mListeners.remove(listener);
        }

    }

}
