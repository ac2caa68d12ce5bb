/*
 * Abstract base for a music view that binds to a music service and redraws itself from player
 * events. Subclasses build their widgets in setupUI and provide a Seeker and a Controller.
 * onCreate binds to the service, and onBound stores the binder, registers this view as listener
 * and queues a WHAT_INIT_UI pass. From then on, player callbacks update mCurrentState or mSonglist
 * and queue WHAT_* codes on mUiHandler, which refreshes the seeker, the buttons and the song info
 * on the thread that built the view. onFinish unregisters the view and drops queued refreshes.
 */
package com.mivavan.explorer.ui.view.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.view.music.model.IBindingListener;
import com.mivavan.explorer.ui.view.music.model.IPlayer;
import com.mivavan.explorer.ui.view.music.model.IPlayerListener;
import com.mivavan.explorer.ui.view.music.model.SongDetail;
import com.mivavan.explorer.ui.view.music.service.MusicService;
import com.mivavan.explorer.ui.view.music.service.MusicServiceManager;
import com.mivavan.explorercore.util.MiscUtils;

import java.util.ArrayList;

/**
 * Abstract representation of all views that use MusicService
 */
public abstract class MusicViewAbs extends LinearLayout implements IBindingListener, IPlayerListener {
    /**
     * Message codes for mUiHandler. updateUi and postUpdateUi remove any queued message with the
     * same code before sending, so each code is queued at most once.
     */
    protected static final int WHAT_INIT_UI = 100;
    protected static final int WHAT_RESET_INFO = 101;
    protected static final int WHAT_REFRESH_INFO = 102;
    protected static final int WHAT_REFRESH_PROGRESS = 103;
    protected static final int WHAT_REFRESH_BUFFER = 104;
    protected static final int WHAT_REFRESH_PLAYLIST = 105;
    protected static final int WHAT_REFRESH_PLAYPAUSE = 106;
    protected static final int WHAT_LOADING = 107;
    protected static final int WHAT_STARTED = 108;

    /* Adjust seekbar and progress/duration text */
    protected abstract class Seeker implements SeekBar.OnSeekBarChangeListener {
        /**
         * These are not assigned here, yet the methods below dereference them, so a subclass must
         * assign them before any seeker method runs.
         */
        protected SeekBar mPlaybackProgress;
        protected TextView mProgressText;
        protected TextView mDurationText;

        public abstract void setup();

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
            // The seek bar works in whole seconds, so its position is multiplied by 1000 to get
            // milliseconds: position 75 seeks to 75000. Only user drags seek, so programmatic
            // setProgress calls from the refresh loop never feed back into the player.
            if (byUser && mBinder != null)
                mBinder.getPlayer().seek(seekBar.getProgress() * 1000);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        public void setEnable(boolean enable) {
            mPlaybackProgress.setEnabled(enable);
        }

        /**
         * With reset(1) from the IDLE case, the max becomes 0 because 1 / 1000 truncates, which
         * leaves an empty bar.
         */
        public void reset(int duration) {
            setProgress(0);
            setBuffer(0);
            setDuration(duration);
        }

        /**
         * Progress is in milliseconds, and integer division truncates it to seconds: 125400
         * becomes position 125.
         */
        public void setProgress(long progress) {
            mProgressText.setText(MiscUtils.formatTimeDuration(progress));
            // progress seekbar uses seconds
            mPlaybackProgress.setProgress((int) (progress / 1000));
        }

        public void setDuration(long duration) {
            mDurationText.setText(MiscUtils.formatTimeDuration(duration));
            // progress seekbar uses seconds
            mPlaybackProgress.setMax((int) (duration / 1000));
        }

        /**
         * The buffer percent is scaled to the bar's max, which is in seconds. Multiplying before
         * dividing keeps precision: max 240 at 50 percent gives 120.
         */
        public void setBuffer(int percent) {
            mPlaybackProgress.setSecondaryProgress(mPlaybackProgress.getMax() * percent / 100);
        }
    }

    /* Handle player control events */
    protected abstract class Controller implements View.OnClickListener {
        /**
         * Assigned by subclasses. reset and enableBtn dereference play, previous and next.
         * updateConfig and onClick use repeat and shuffle.
         */
        protected ImageButton mPlayPauseBtn;
        protected ImageButton mPreviousBtn;
        protected ImageButton mNextBtn;
        protected ImageButton mRepeatBtn;
        protected ImageButton mShuffleBtn;

        public abstract void setup();

        /**
         * Only the three transport buttons are affected; repeat and shuffle keep their state.
         */
        public void reset(boolean enable) {
            enableBtn(mPlayPauseBtn, enable);
            enableBtn(mNextBtn, enable);
            enableBtn(mPreviousBtn, enable);
        }

        @Override
        public void onClick(View view) {
            if (mBinder == null)
                return;
            IPlayer player = mBinder.getPlayer();
            if (player == null)
                return;

            // The action comes from the cached mCurrentState, not from a fresh player query. Any
            // state not listed here falls out of the switch with no action.
            if (view == mPlayPauseBtn) {
                switch (mCurrentState) {
                case IDLE:
                    break;
                case STARTED:
                case PLAYING:
                    player.pause();
                    break;
                case STOPPED:
                case PAUSED:
                    player.play();
                    break;
                case COMPLETED:
                    break;
                }
            } else if (view == mPreviousBtn) {
                player.back();
            } else if (view == mNextBtn) {
                player.next();
            } else if (view == mRepeatBtn) {
                // The toggle returns the new setting, which is shown as the button's selected
                // state.
                mRepeatBtn.setSelected(player.toggleRepeat());
            } else if (view == mShuffleBtn) {
                mShuffleBtn.setSelected(player.toggleShuffle());
            }
        }

        /**
         * Acts only when the enabled flag actually changes, so repeated calls do not reset the
         * image. Play, previous and next also get a matching enabled or disabled drawable. Any
         * other button keeps its image, because resId stays at the -1 sentinel.
         */
        void enableBtn(ImageView btn, boolean enable) {
            if (btn.isEnabled() != enable) {
                btn.setEnabled(enable);
                int resId = -1;
                if (btn == mPlayPauseBtn) {
                    resId = enable ? R.drawable.btn_music_player_play : R.drawable.btn_music_player_play_disable;
                } else if (btn == mPreviousBtn) {
                    resId = enable ? R.drawable.btn_music_player_prev : R.drawable.btn_music_player_prev_disable;
                } else if (btn == mNextBtn) {
                    resId = enable ? R.drawable.btn_music_player_next : R.drawable.btn_music_player_next_disable;
                }
                if (resId != -1) {
                    btn.setImageResource(resId);
                }
            }
        }

        /**
         * enableBtn may set the plain play drawable first, so the explicit setImageResource calls
         * must come after it to win.
         */
        public void updatePlayPauseButton() {
            switch (mCurrentState) {
            case IDLE:
            case PREPARING:
            case ERROR:
                enableBtn(mPlayPauseBtn, false);
                break;
            case STARTED:
            case PLAYING:
                enableBtn(mPlayPauseBtn, true);
                mPlayPauseBtn.setImageResource(R.drawable.btn_music_player_pause);
                break;
            case PAUSED:
                enableBtn(mPlayPauseBtn, true);
                mPlayPauseBtn.setImageResource(R.drawable.btn_music_player_play);
                break;
            case COMPLETED:
                enableBtn(mPlayPauseBtn, false);
                mPlayPauseBtn.setImageResource(R.drawable.btn_music_player_play);
                break;
            case STOPPED:
                enableBtn(mPlayPauseBtn, true);
                mPlayPauseBtn.setImageResource(R.drawable.btn_music_player_play);
                break;
            }
        }

        public void updateNextPreviousButton() {
            // Both buttons are enabled only when the playlist has at least two songs; an empty or
            // single-song list disables them. This needs mBinder, so it is only valid after
            // onBound.
            boolean isEnable = mBinder.getPlayer().getPlaylist().size() > 1;
            enableBtn(mNextBtn, isEnable);
            enableBtn(mPreviousBtn, isEnable);
        }

        public void updateConfig(boolean repeat, boolean shuffle) {
            mRepeatBtn.setSelected(repeat);
            mShuffleBtn.setSelected(shuffle);
        }

    }

    /**
     * Called with true for WHAT_LOADING and with false for WHAT_STARTED.
     */
    protected abstract void showLoading(boolean show);

    /**
     * Invoked from the constructor. At that point mBinder is null and the subclass's own field
     * initializers have not run yet.
     */
    protected abstract void setupUI();

    protected abstract void updateAlbumArt(Bitmap art);

    protected abstract void updateSongInfo(SongDetail song);

    /** Reset all controls/info. e.g: when no audio play anymore */
    protected abstract void resetSongInfo();

    /**
     * Replaced on bind and on ADDING or REMOVING, and cleared in place on STARTING.
     */
    protected ArrayList<SongDetail> mSonglist;
    protected MusicService.ServiceBinder mBinder;
    protected Controller mController;
    protected Seeker mSeeker;

    /**
     * Stays IDLE until onBound copies the player's state. onPlaybackStateChanged never stores
     * BUFFERING, so the field keeps the last non-buffering state.
     */
    protected MusicConst.PlaybackState mCurrentState = MusicConst.PlaybackState.IDLE;

    /**
     * Every message reads mBinder.getPlayer() first, so no message may be sent before onBound has
     * set mBinder.
     */
    protected Handler mUiHandler = new Handler() {
        public void handleMessage(Message msg) {
            final IPlayer player = mBinder.getPlayer();

            switch (msg.what) {
            case WHAT_INIT_UI:
                final SongDetail playing = player.getPlaying();
                // For PLAYING, this starts the progress loop, fills the buffer and runs
                // WHAT_STARTED. For PREPARING, it shows loading. Any other state only gets the
                // song info and duration.
                if (player.getPlaying() != null) {
                    updateSongInfo(playing);
                    mSeeker.setDuration(player.getPlaying().getDuration());

                    switch (player.getPlaybackState()) {
                    case PLAYING:
                        updateUi(WHAT_REFRESH_PROGRESS);
                        updateUi(WHAT_REFRESH_BUFFER);
                        updateUi(WHAT_STARTED);
                        break;
                    case PREPARING:
                        updateUi(WHAT_LOADING);
                        break;
                    }
                } else {
                    resetSongInfo();
                }
                // Runs whether or not a song is playing, so the buttons and playlist always match
                // the bound player.
                mController.updatePlayPauseButton();
                mController.updateNextPreviousButton();
                playlistChanged();
                break;
            case WHAT_RESET_INFO:
                resetSongInfo();
                break;
            case WHAT_REFRESH_INFO:
                final SongDetail current = player.getPlaying();
                if (current != null)
                    updateSongInfo(current);
                break;
            case WHAT_REFRESH_PROGRESS:
                mSeeker.setProgress(player.getProgress());
                // Reschedules itself every 500 ms. Within this class only onFinish stops the loop,
                // and postUpdateUi's removal keeps a single loop running even when another refresh
                // is requested.
                postUpdateUi(WHAT_REFRESH_PROGRESS, 500);
                break;
            case WHAT_REFRESH_BUFFER:
                mSeeker.setBuffer(player.getCurrentBuffer());
                break;
            case WHAT_REFRESH_PLAYLIST:
                mController.updateNextPreviousButton();
                playlistChanged();
                break;
            case WHAT_REFRESH_PLAYPAUSE:
                mController.updatePlayPauseButton();
                break;
            case WHAT_LOADING:
                showLoading(true);
                break;
            case WHAT_STARTED:
                showLoading(false);
                updateUi(WHAT_REFRESH_INFO);
                break;
            }
        };
    };

    /**
     * setupUI runs here, before any binding.
     */
    public MusicViewAbs(Context context) {
        super(context);
        setupUI();
    }

    protected void playlistChanged() {

    }

    /**
     * Passes this view as the IBindingListener, whose onBound does the first full UI pass.
     */
    public void onCreate() {
        MusicServiceManager.getInstance(getContext()).doBindService(this);
    }

    public void onFinish() {
        if (mBinder != null)
            mBinder.removeListener(this);

        mUiHandler.removeMessages(WHAT_RESET_INFO);
        mUiHandler.removeMessages(WHAT_REFRESH_INFO);
        // Removing this code also ends the 500 ms progress loop.
        mUiHandler.removeMessages(WHAT_REFRESH_PROGRESS);
        mUiHandler.removeMessages(WHAT_REFRESH_BUFFER);
        mUiHandler.removeMessages(WHAT_REFRESH_PLAYLIST);
        mUiHandler.removeMessages(WHAT_REFRESH_PLAYPAUSE);
    }

    @Override
    public void onBound(MusicService.ServiceBinder binder) {
        // mBinder must be set before updateUi below, since the handler dereferences it. The state
        // and the list are captured first so WHAT_INIT_UI sees current values.
        mBinder = binder;
        mBinder.addListener(this);

        mCurrentState = mBinder.getPlayer().getPlaybackState();
        mSonglist = mBinder.getPlayer().getPlaylist().getOriginalList();

        updateUi(WHAT_INIT_UI);
        setEnabled(true);
    }

    @Override
    public void onPlaybackStateChanged(MusicConst.PlaybackState state, IPlayer player) {
        // BUFFERING is treated as transient: the previous state is kept so play/pause still acts
        // as it would while playing.
        if (state != MusicConst.PlaybackState.BUFFERING)
            mCurrentState = state;

        switch (state) {
        case IDLE:
            mSeeker.reset(1);
            mSeeker.setEnable(false);
            updateUi(WHAT_REFRESH_PLAYPAUSE);
            break;
        case STARTED:
            // Assumes a playing song exists whenever STARTED is reported.
            final SongDetail playing = player.getPlaying();
            mSeeker.setEnable(true);
            mSeeker.setDuration(playing.getDuration());
            updateUi(WHAT_STARTED);
            // falls through to refresh play/pause and progress
        case PLAYING:
            updateUi(WHAT_REFRESH_PLAYPAUSE);
            updateUi(WHAT_REFRESH_PROGRESS);
            break;
        case BUFFERING:
            updateUi(WHAT_REFRESH_BUFFER);
            break;
        case PAUSED:
            updateUi(WHAT_REFRESH_PLAYPAUSE);
            break;
        case PREPARING:
            updateUi(WHAT_LOADING);
            break;

        case COMPLETED:
        case STOPPED:
        case ERROR:
            mSeeker.setEnable(false);
            updateUi(WHAT_REFRESH_PLAYPAUSE);
            break;
        }
    }

    @Override
    public void onPlayerStateChanged(MusicConst.PlayerState state, IPlayer player, SongDetail song) {
        switch (state) {
        case STARTING:
            // Empties the list in place before the playlist refresh.
            mSonglist.clear();
            updateUi(WHAT_REFRESH_PLAYLIST);
            break;
        case ADDING:
        case REMOVING:
            mSonglist = player.getPlaylist().getOriginalList();
            updateUi(WHAT_REFRESH_PLAYLIST);
            break;
        case DATA_CHANGED:
            final SongDetail playing = mBinder.getPlayer().getPlaying();
            // Reference comparison: song info is refreshed only when the changed song is the very
            // object now playing.
            if (song != null && playing == song) {
                updateUi(WHAT_REFRESH_INFO);
            }
            updateUi(WHAT_REFRESH_PLAYLIST);
            break;
        }
    }

    @Override
    public void onConfigChanged(boolean shuffle, boolean repeat) {
        // The listener delivers (shuffle, repeat), but updateConfig takes (repeat, shuffle), hence
        // the swapped order.
        mController.updateConfig(repeat, shuffle);
    }

    /**
     * Removing first keeps a single pending message and restarts its delay on every call.
     */
    protected void postUpdateUi(int what, long delay) {
        mUiHandler.removeMessages(what);
        mUiHandler.sendMessageDelayed(mUiHandler.obtainMessage(what), delay);
    }

    /**
     * sendToTarget queues the message rather than running it inline. Even a call from inside the
     * handler, such as WHAT_STARTED queuing WHAT_REFRESH_INFO, runs after the current message.
     */
    protected void updateUi(int what) {
        mUiHandler.removeMessages(what);
        mUiHandler.obtainMessage(what).sendToTarget();
    }

    /**
     * Decodes a fresh bitmap from resources on each call.
     */
    protected Bitmap getDefaultAlbumArt() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.default_cover_art);
    }

}
