/*
 * Builds the phone music player screen by inflating a layout whose Workspace shows the playing
 * song on screen 0 and the playlist on screen 1. It binds title, artist, cover art and the
 * playlist list, and fills in the playback hooks that MusicViewAbs declares. Song text is set at
 * once, but cover art loads asynchronously. Success and failure both end in updateAlbumArt, which
 * also tints the SpotlightView with colors taken from that image. Inner Controller and Seeker
 * subclasses bind the transport buttons and seek bar, and playlist rows either play a song or
 * offer to remove it through the player reached via mBinder.
 */
package com.mivavan.explorer.ui.view.music;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.view.LoadingViewSwitcher;
import com.mivavan.explorer.ui.view.music.model.PlaylistAdapter;
import com.mivavan.explorer.ui.view.music.model.SongDetail;
import com.mivavan.explorer.ui.view.music.service.EqualizerHelper;
import com.mivavan.explorer.ui.view.music.util.ColorExtractor;
import com.mivavan.explorer.ui.view.workspace.Workspace;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;

public class MusicPlayerView extends MusicViewAbs implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private TextView mSongTitle, mArtist;
    private ImageView mCoverArt;
    private ListView mPlaylist;
    private SpotlightView mSpotLight;
    private LoadingViewSwitcher mLoading;
    private PlaylistAdapter mPlaylistAdapter;
    private Workspace mMainWorkspace;

    public MusicPlayerView(Context context) {
        super(context);
    }

    @Override
    protected void setupUI() {
        // Inflating with this as root attaches the layout to this view, so every findViewById
        // below searches it and must run after this call.
        LayoutInflater.from(getContext()).inflate(R.layout.view_music_player,
                this);

        mMainWorkspace = (Workspace) findViewById(R.id.workspace_music_player);
        mSpotLight = (SpotlightView) findViewById(R.id.spotlight_music_player);
        mLoading = (LoadingViewSwitcher) findViewById(R.id.loadingview);
        mSongTitle = (TextView) findViewById(R.id.text_title);
        mArtist = (TextView) findViewById(R.id.text_artist);
        mCoverArt = (ImageView) findViewById(R.id.image_song_coverart);

        mPlaylist = (ListView) findViewById(R.id.list_music_playlist);
        // When the adapter holds no songs, the ListView hides itself and shows text_empty instead.
        mPlaylist.setEmptyView(findViewById(R.id.text_empty));
        mPlaylistAdapter = new PlaylistAdapter(getContext());
        mPlaylist.setAdapter(mPlaylistAdapter);
        mPlaylist.setOnItemClickListener(this);
        mPlaylist.setOnItemLongClickListener(this);


        // Controller and Seeker are created last because their setup methods look up views that
        // exist only after inflation.
        mController = new ControllerImpl();
        mSeeker = new SeekerImpl();
        mController.setup();
        mSeeker.setup();
    }

    @Override
    protected void resetSongInfo() {
        mArtist.setText("");
        mSongTitle.setText("");
        updateAlbumArt(null);
    }

    @Override
    protected void showLoading(boolean show) {
        if (show) {
            mLoading.showLoading();
        } else {
            mLoading.hideLoading();
        }
    }

    @Override
    protected void updateAlbumArt(Bitmap albumArt) {
        // A null bitmap means no art is available; substituting the default keeps the cover and
        // the spotlight supplied with a real image.
        if (albumArt == null) {
            albumArt = getDefaultAlbumArt();
        }
        mCoverArt.setImageBitmap(albumArt);
        mSpotLight.setColorization(ColorExtractor.extract(albumArt));
    }

    @Override
    protected void updateSongInfo(SongDetail song) {
        Context context = getContext();
        mArtist.setText(song.getArtist(context));
        mSongTitle.setText(song.getTitle(context));

        // Title and artist appear immediately while the art loads. A failed load falls back to the
        // default art rather than leaving the previous song's cover in place.
        song.getCoverArtAsync(context, new TaskCallBack.SimpleTaskCallback<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                updateAlbumArt(result);
            }

            @Override
            public void onFail(Throwable exception) {
                updateAlbumArt(null);
            }
        });
    }

    @Override
    protected void playlistChanged() {
        // The base handling runs first, then the adapter is refilled from mSonglist.
        super.playlistChanged();

        mPlaylistAdapter.set(mSonglist);
    }

    /**
     * Adds two tab-like text buttons that switch workspace screens, alongside the transport
     * buttons the base Controller handles.
     */
    protected final class ControllerImpl extends Controller {
        TextView mShowPlayingBtn;
        TextView mShowPlaylistBtn;

        @Override
        public void setup() {
            mPlayPauseBtn = (ImageButton) findViewById(R.id.btPlayPause);
            mNextBtn = (ImageButton) findViewById(R.id.btNext);
            mPreviousBtn = (ImageButton) findViewById(R.id.btBack);
            mRepeatBtn = (ImageButton) findViewById(R.id.btRepeat);
            mShuffleBtn = (ImageButton) findViewById(R.id.btShuffle);
            mShowPlayingBtn = (TextView)findViewById(R.id.btn_show_playing);
            mShowPlaylistBtn = (TextView)findViewById(R.id.btn_show_playlist);

            mPlayPauseBtn.setOnClickListener(this);
            mNextBtn.setOnClickListener(this);
            mPreviousBtn.setOnClickListener(this);
            mRepeatBtn.setOnClickListener(this);
            mShuffleBtn.setOnClickListener(this);
            mShowPlayingBtn.setOnClickListener(this);
            mShowPlaylistBtn.setOnClickListener(this);

            // Without equalizer support the button is removed from layout (GONE) and never
            // receives a listener.
            if (!EqualizerHelper.SUPPORTED) {
                findViewById(R.id.btn_equalizer).setVisibility(GONE);
            } else {
                findViewById(R.id.btn_equalizer).setOnClickListener(this);
            }
            findViewById(R.id.btn_song_info).setOnClickListener(this);

            // Only onScreenChanged updates the tabs, so the highlight moves after a snap
            // completes. Index 0 selects the playing tab, index 1 the playlist tab, and any other
            // index deselects both.
            mMainWorkspace.setOnScreenChangeListener(new Workspace.OnScreenChangeListener() {
                @Override
                public void onScreenChanging(View newScreen, int newScreenIndex) {
                }

                @Override
                public void onScreenChanged(View newScreen, int newScreenIndex) {
                    mShowPlaylistBtn.setSelected(newScreenIndex == 1);
                    mShowPlayingBtn.setSelected((newScreenIndex == 0));
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_song_info) {
                SongDetail playing = mBinder.getPlayer().getPlaying();
                // When nothing is playing, getPlaying returns null and the tap does nothing.
                if (playing != null) {
                    SongDetailDialog.showDialog(getContext(), playing);
                }
            } else if (v.getId() == R.id.btn_equalizer) {
                EqualizerDialog.showDialog(getContext(), mBinder.getPlayer().getEqualizer());
            } else if (v.getId() == R.id.btn_show_playing) {
                mMainWorkspace.snapToScreen(0);
            } else if (v.getId() == R.id.btn_show_playlist) {
                mMainWorkspace.snapToScreen(1);
            } else
                super.onClick(v);
        }
    }

    /**
     * Binds the time labels and seek bar and registers the base Seeker as the bar's change
     * listener.
     */
    protected final class SeekerImpl extends Seeker {
        @Override
        public void setup() {
            mDurationText = (TextView) findViewById(R.id.text_time_total);
            mProgressText = (TextView) findViewById(R.id.text_time_current);
            mPlaybackProgress = (SeekBar) findViewById(R.id.seek_music_player);

            mPlaybackProgress.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // -1 is skipped. Any other row's item is cast to SongDetail and played from within the
        // current playlist.
        if (position != -1) {
            SongDetail song = (SongDetail) parent.getItemAtPosition(position);
            mBinder.getPlayer().playOnPlaylist(song);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens a one-item menu titled with the song name.
        if (position != -1) {
            final SongDetail song = (SongDetail) parent.getItemAtPosition(position);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setItems(new String[]{getContext().getString(R.string.remove_from_playlist)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The song is removed by its streaming URL rather than by list position.
                    mBinder.getPlayer().remove(song.getStreamingURL());
                }
            });
            builder.setTitle(song.getTitle(getContext()));
            builder.create().show();
            // Returning true consumes the long press, so onItemClick does not also fire for the
            // same touch.
            return true;
        }

        return false;
    }
}
