/*
 * Abstract music player view that binds to MusicService while it is attached to a window and
 * registers itself as the binder's player listener. Playback, player and config callbacks are
 * turned into Handler messages, and handling them updates the shared Seeker (seek bar and time
 * texts) and Controller (buttons). The shared state is mBinder, mCurrentState and mSonglist.
 * Subclasses build the layout in setupUI and must assign mSeeker and mController there, because
 * the callbacks dereference both. The Handler dereferences mBinder, so messages are only valid
 * after the service has connected.
 */
package com.mivavan.explorer.ui.view.music.view;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff.Mode;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.playable.SongDetail;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.ui.view.music.MusicConst.PlaybackState;
import com.mivavan.explorer.ui.view.music.MusicConst.PlayerState;
import com.mivavan.explorer.ui.view.music.MusicConst.RepeatMode;
import com.mivavan.explorer.ui.view.music.model.IPlayer;
import com.mivavan.explorer.ui.view.music.model.IPlayerListener;
import com.mivavan.explorer.ui.view.music.model.PlayingPlayable;
import com.mivavan.explorer.ui.view.music.service.MusicService;
import com.mivavan.explorer.utils.ServiceBindingHelper;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public abstract class MusicViewAbs extends LinearLayout implements IPlayerListener {

    /**
     * Raw list taken from the playlist's original list on INIT, ADDING and REMOVING player events.
     */
    protected ArrayList mSonglist;
    /**
     * Null until the service connects; onClick checks for null, but the Handler and Controller
     * update methods assume it is set.
     */
    protected MusicService.ServiceBinder mBinder;
    /**
     * Last non-buffering playback state; it picks the play/pause icon and decides whether a
     * play/pause click plays or pauses.
     */
    protected PlaybackState mCurrentState = PlaybackState.IDLE;

    protected Seeker mSeeker;
    protected Controller mController;

    public MusicViewAbs(Context context) {
        super(context);
        // Called from the superclass constructor, so subclass field initializers run after setupUI
        // and can overwrite fields assigned in it.
        setupUI();
    }

    public MusicViewAbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupUI();
    }

    protected abstract void setupUI();

    /**
     * Decodes the drawable again on every call; nothing is cached.
     */
    protected Bitmap getDefaultAlbumArt() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.music_bg);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding is asynchronous; mBinder and the listener registration only appear in
        // mConnection's connected callback.
        mConnection.doBindService(getContext(), MusicService.class);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The subclass hook runs before the listener is removed and the service unbound, so it
        // still sees a live binder.
        if (mConnection.isBound()) {
            onServiceDisconnected(mBinder);
            mBinder.removeListener(this);
            mConnection.doUnBindService(getContext());
        }
        // Drops pending messages, including the self-reposting seek bar refresh, so nothing
        // touches the binder after detaching.
        mUiHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * No-op hook, called after mBinder is set and the listener registered.
     */
    protected void onServiceConnected(MusicService.ServiceBinder mBinder) {
    }

    protected void onServiceDisconnected(MusicService.ServiceBinder mBinder) {
    }

    protected ServiceBindingHelper mConnection = new ServiceBindingHelper() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            super.onServiceConnected(name, service);
            // The cast assumes the service returns its ServiceBinder, which holds for a service in
            // the same process.
            mBinder = (MusicService.ServiceBinder) service;
            mBinder.addListener(MusicViewAbs.this);
            MusicViewAbs.this.onServiceConnected(mBinder);
            MusicViewAbs.this.setEnabled(true);
        }

    };

    @Override
    public void onPlaybackStateChanged(PlaybackState state, IPlayer player) {

        // BUFFERING is never stored, so repeated buffering events always pass this check and
        // refresh the buffer. Example: stored PLAYING, BUFFERING arrives and updates the buffer,
        // then a later PLAYING equals the stored state and is ignored.
        if (mCurrentState != state) {
            // buffering updates do not replace the current playback state
            if (state != PlaybackState.BUFFERING)
                mCurrentState = state;

            switch (state) {
                case IDLE:
                    // A 1 ms duration gives a seek bar max of 1/1000 = 0 seconds and a zero
                    // buffer.
                    mSeeker.reset(1);
                    mSeeker.setEnable(false);
                    updateUi(MSG_UPDATE_PLAYPAUSE);
                    break;
                // Falls through to PLAYING, so a start also refreshes play/pause and begins the
                // 500 ms progress loop; getPlaying() is used without a null check.
                case STARTED:
                    final PlayingPlayable playing = player.getPlaying();
                    mSeeker.setEnable(true);
                    mSeeker.setDuration(playing.getDuration());
                    updateUi(MSG_HIDE_LOADING);
                case PLAYING:
                    updateUi(MSG_UPDATE_PLAYPAUSE);
                    updateUi(MSG_UPDATE_SEEKBAR);
                    break;
                case BUFFERING:
                    updateUi(MSG_UPDATE_BUFFER);
                    break;
                case PREPARING:
                    updateUi(MSG_SHOW_LOADING);
                    break;
                case PAUSED:
                    updateUi(MSG_UPDATE_PLAYPAUSE);
                    break;
                // These three end states share handling: seeking is disabled and the button
                // refreshed.
                case COMPLETED:
                case STOPPED:
                case ERROR:
                    mSeeker.setEnable(false);
                    updateUi(MSG_UPDATE_PLAYPAUSE);
                    break;
            }
        }
    }

    @Override
    public void onConfigChanged(boolean isShuffle, RepeatMode repeatMode) {

        mController.updateConfig(repeatMode, isShuffle);
    }

    @Override
    public void onPlayerStateChanged(PlayerState state, IPlayer player, SongDetail songDetail) {

        // INIT falls through to ADDING/REMOVING, so initialisation also reloads mSonglist and the
        // buttons. The metadata arrives later, through the callback.
        switch (state) {
            case INIT:
                final PlayingPlayable playing = player.getPlaying();
                if (playing != null) {
                    playing.getInfosAsync(getContext(), new SimpleTaskCallback<SongDetail>() {
                        @Override
                        public void onFail(Throwable ex) {
                            // On failure a placeholder detail built from the playable's name is
                            // shown instead.
                            onMetadataRetrieved(SongDetail.Phantom(playing.getName()));
                        }

                        @Override
                        public void onSuccess(SongDetail songDetail) {
                            onMetadataRetrieved(songDetail);
                            // The duration is applied again once the info has been loaded.
                            mSeeker.setDuration(playing.getDuration());
                        }
                    });
                }
            case ADDING:
            case REMOVING:
                mSonglist = player.getPlaylist().getOriginalList();
                updateUi(MSG_UPDATE_BUTTONS);
                break;
        }
    }

    /**
     * Handler message codes; they must differ, because updateUi and postUpdateUi drop queued
     * messages by code.
     */
    static private final int MSG_UPDATE_PLAYPAUSE = 105;
    static private final int MSG_UPDATE_SEEKBAR = 102;
    static private final int MSG_UPDATE_TEXTS = 101;
    static private final int MSG_SHOW_LOADING = 107;
    static private final int MSG_HIDE_LOADING = 108;
    static private final int MSG_UPDATE_BUFFER = 103;
    static private final int MSG_UPDATE_BUTTONS = 104;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the view, so all
     * updates run on that thread.
     */
    protected Handler mUiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final IPlayer player = mBinder.getPlayer();
            switch (msg.what) {
                case MSG_UPDATE_TEXTS:
                    resetSongInfo();
                    break;
                case MSG_UPDATE_SEEKBAR:
                    mSeeker.setProgress(player.getProgress());
                    // keep refreshing the progress while playing
                    postUpdateUi(MSG_UPDATE_SEEKBAR, 500);
                    break;
                case MSG_SHOW_LOADING:
                    showLoading(true);
                    break;
                case MSG_HIDE_LOADING:
                    showLoading(false);
                    break;
                case MSG_UPDATE_BUFFER:
                    mSeeker.setBuffer(player.getCurrentBuffer());
                    break;
                case MSG_UPDATE_BUTTONS:
                    mController.updateNextPreviousButton();
                    // Hook for subclasses, run after the next/previous buttons reflect the new
                    // playlist size.
                    playlistChanged();
                    break;
                case MSG_UPDATE_PLAYPAUSE:
                    mController.updatePlayPauseButton();
                    break;
            }
        }
    };

    protected void playlistChanged() {

    }

    protected abstract void resetSongInfo();

    protected abstract void showLoading(boolean value);

    /**
     * Coalesces updates: any queued message with the same code, including a delayed one, is
     * removed before an immediate send.
     */
    protected void updateUi(int what) {
        mUiHandler.removeMessages(what);
        mUiHandler.obtainMessage(what).sendToTarget();
    }

    /**
     * Same coalescing as updateUi, but the replacement is delivered after the delay in
     * milliseconds.
     */
    protected void postUpdateUi(int what, long delay) {
        mUiHandler.removeMessages(what);
        mUiHandler.sendMessageDelayed(mUiHandler.obtainMessage(what), delay);
    }

    /**
     * Subclasses assign the buttons in setup and register this as their click listener; onClick
     * matches the clicked view by identity.
     */
    public abstract class Controller implements OnClickListener {

        protected ImageButton mPlayPauseBtn, mNextBtn, mPreviousBtn, mRepeatBtn, mShuffleBtn;

        protected Controller() {
        }

        public abstract void setup();

        public void updateNextPreviousButton() {
            final IPlayer player = mBinder.getPlayer();
            // Skipping needs at least two entries; with a single song both buttons are disabled.
            boolean enable = player.getPlaylist().size() > 1;
            enableBtn(mNextBtn, enable);
            enableBtn(mPreviousBtn, enable);
        }

        void enableBtn(ImageView imageView, boolean enable) {
            // Acts only when the enabled state actually changes, which avoids resetting icons
            // needlessly.
            if (imageView != null && imageView.isEnabled() != enable) {
                int id = -1;
                // Only play/pause, previous and next get their base icon restored and a grey tint
                // when disabled; other views just toggle enabled.
                if (imageView == mPlayPauseBtn)
                    id = R.drawable.music_ic_play;
                else if (imageView == mPreviousBtn)
                    id = R.drawable.music_ic_backward;
                else if (imageView == mNextBtn)
                    id = R.drawable.music_ic_forward;
                if (id != -1) {
                    if (enable)
                        imageView.setColorFilter(null);
                    else
                        imageView.setColorFilter(0xFFAAAAAA);

                    imageView.setImageResource(id);
                }
                imageView.setEnabled(enable);
            }
        }

        @Override
        public void onClick(View v) {
            if (mBinder == null) return;
            final IPlayer player = mBinder.getPlayer();
            if (player == null)
                return;

            if (v == mPlayPauseBtn) {
                // Clicks in IDLE, PREPARING, BUFFERING, COMPLETED or ERROR are ignored.
                switch (mCurrentState) {
                    case PAUSED:
                    case STOPPED:
                        player.play();
                        break;

                    case STARTED:
                    case PLAYING:
                        player.pause();
                        break;

                    default:
                        break;
                }
            } else if (v == mPreviousBtn) {
                player.back();
            } else if (v == mNextBtn) {
                player.next();
            } else if (v == mRepeatBtn) {
                // The toggle returns the new mode, and the tint follows that result, not a guess.
                if (player.toggleRepeat() != RepeatMode.NONE)
                    mRepeatBtn.setColorFilter(getResources().getColor(R.color.blue_holo_dark), Mode.SRC_IN);
                else
                    mRepeatBtn.setColorFilter(null);
            } else if (v == mShuffleBtn) {
                if (player.toggleShuffle())
                    mShuffleBtn.setColorFilter(getResources().getColor(R.color.blue_holo_dark), Mode.SRC_IN);
                else
                    mShuffleBtn.setColorFilter(null);
            }
        }

        /**
         * The icon is set after enableBtn because enableBtn may reset the play/pause button to the
         * play icon.
         */
        public void updatePlayPauseButton() {
            switch (mCurrentState) {
                case ERROR:
                case IDLE:
                case PREPARING:
                    enableBtn(mPlayPauseBtn, false);
                    break;
                case STARTED:
                case PLAYING:
                    enableBtn(mPlayPauseBtn, true);
                    mPlayPauseBtn.setImageResource(R.drawable.music_ic_pause);
                    break;
                case STOPPED:
                case PAUSED:
                    enableBtn(mPlayPauseBtn, true);
                    mPlayPauseBtn.setImageResource(R.drawable.music_ic_play);
                    break;
                // A completed track shows the play icon but stays disabled until a new state
                // arrives.
                case COMPLETED:
                    enableBtn(mPlayPauseBtn, false);
                    mPlayPauseBtn.setImageResource(R.drawable.music_ic_play);
                    break;
            }
        }

        /**
         * Mirrors the tinting rules used in onClick, for changes reported by the player.
         */
        public void updateConfig(RepeatMode repeatMode, boolean shuffle) {
            if (repeatMode != RepeatMode.NONE)
                mRepeatBtn.setColorFilter(getResources().getColor(R.color.blue_holo_dark), Mode.SRC_IN);
            else
                mRepeatBtn.setColorFilter(null);
            if (shuffle)
                mShuffleBtn.setColorFilter(getResources().getColor(R.color.blue_holo_dark), Mode.SRC_IN);
            else
                mShuffleBtn.setColorFilter(null);
        }

    }

    /**
     * The SeekBar counts whole seconds while the texts use milliseconds. Example: 215500 ms gives
     * a max of 215 and the text from formatTimeDuration(215500).
     */
    public abstract class Seeker implements OnSeekBarChangeListener {
        protected SeekBar mPlaybackProgress;
        protected TextView mProgressText, mDurationText;

        protected Seeker() {
        }

        public abstract void setup();

        public void setEnable(boolean enable) {
            mPlaybackProgress.setEnabled(enable);
        }

        public void setDuration(long duration) {
            mDurationText.setText(MiscUtils.formatTimeDuration(duration));
            mPlaybackProgress.setMax((int) (duration / 1000));
        }

        public void setProgress(long progress) {
            mProgressText.setText(MiscUtils.formatTimeDuration(progress));
            mPlaybackProgress.setProgress((int) (progress / 1000));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void setBuffer(int percent) {
            // Integer scaling of the percentage against max. Example: max 215 and 40% give
            // 215*40/100 = 86.
            mPlaybackProgress.setSecondaryProgress(mPlaybackProgress.getMax() * percent / 100);
        }

        /**
         * Progress and buffer are cleared before the new duration sets the max.
         */
        public void reset(int duration) {
            setProgress(0);
            setBuffer(0);
            setDuration(duration);
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Only user drags seek; progress set from the Handler arrives with fromUser false, so
         * there is no feedback loop. Seconds are converted back to milliseconds, for example 42 to
         * 42000.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && mBinder != null) {
                mBinder.getPlayer().seek(seekBar.getProgress() * 1000);
            }
        }
    }

    /**
     * Implemented by subclasses to display the given bitmap.
     */
    protected abstract void updateAlbumArt(Bitmap bitmap);
}
