/*
 * Builds the tablet music player as a single layout, with no Workspace, that also shows album,
 * year and genre. It fills in the same MusicViewAbs hooks as the phone view. Cover art loads
 * asynchronously and always ends in updateAlbumArt, which hides the loading indicator and tints
 * the SpotlightView from the image. Its Controller adds only the equalizer button to the base
 * transport buttons, and playlist rows can be played or removed through the player reached via
 * mBinder.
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
import com.mivavan.explorercore.util.asynctask.TaskCallBack;

public class MusicPlayerViewTablet extends MusicViewAbs implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private TextView mSongTitle;
    private TextView mArtist;
    private TextView mAlbum;
    private TextView mYear;
    private TextView mGenre;
    private ImageView mCoverArt;
    private ListView mPlaylistList;
    private SpotlightView mSpotlightView;
    private LoadingViewSwitcher mLoading;
    private PlaylistAdapter mPlaylistAdapter;

    public MusicPlayerViewTablet(Context context) {
        super(context);
    }

    @Override
    protected void setupUI() {
        // Attaches the tablet layout to this view. All view lookups below depend on it being
        // inflated first.
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_music_player_tablet, this);

        mSpotlightView = (SpotlightView) findViewById(R.id.spotlight_music_player);
        mSongTitle = (TextView) findViewById(R.id.text_title);
        mArtist = (TextView) findViewById(R.id.text_artist);
        mAlbum = (TextView) findViewById(R.id.text_album);
        mYear = (TextView) findViewById(R.id.text_year);
        mGenre = (TextView) findViewById(R.id.text_genre);
        mLoading = (LoadingViewSwitcher) findViewById(R.id.loadingview);
        mCoverArt = (ImageView) findViewById(R.id.image_song_coverart);
        mPlaylistList = (ListView) findViewById(R.id.list_music_playlist);
        mPlaylistList.setEmptyView(findViewById(R.id.text_empty));
        mPlaylistAdapter = new PlaylistAdapter(getContext());
        mPlaylistList.setAdapter(mPlaylistAdapter);
        mPlaylistList.setOnItemClickListener(this);
        mPlaylistList.setOnItemLongClickListener(this);

        // Setup of the controller and seeker comes after inflation because both look up buttons
        // and the seek bar in the layout.
        mController = new ControllerImpl();
        mSeeker = new SeekerImpl();
        mController.setup();
        mSeeker.setup();
    }

    @Override
    protected void playlistChanged() {
        super.playlistChanged();

        // Refreshes the adapter from mSonglist once the base class has handled the change.
        mPlaylistAdapter.set(mSonglist);
    }

    @Override
    protected void resetSongInfo() {
        mSongTitle.setText("");
        mArtist.setText("");
        mAlbum.setText("");
        mYear.setText("");
        mGenre.setText("");
        updateAlbumArt(null);
    }

    @Override
    protected void showLoading(boolean show) {
        if (show)
            mLoading.showLoading();
        else
            mLoading.hideLoading();
    }

    @Override
    protected void updateAlbumArt(Bitmap albumArt) {
        // Null means no art was found; the default image is used for both the cover and the
        // spotlight colors.
        if (albumArt == null)
            albumArt = getDefaultAlbumArt();
        // Unlike the phone view, the loading indicator is hidden here whenever art is applied,
        // including the default fallback.
        mLoading.hideLoading();
        mCoverArt.setImageBitmap(albumArt);
        mSpotlightView.setColorization(ColorExtractor.extract(albumArt));
    }

    @Override
    protected void updateSongInfo(SongDetail song) {
        Context context = getContext();
        mSongTitle.setText(song.getTitle(context));
        mArtist.setText(song.getArtist(context));
        mAlbum.setText(song.getAlbum(context));
        mYear.setText(song.getYear(context));
        mGenre.setText(song.getGenre(context));

        // Text fields update at once. A failed art load still reaches updateAlbumArt with null,
        // which shows the default and hides the loading indicator.
        song.getCoverArtAsync(context,
                new TaskCallBack.SimpleTaskCallback<Bitmap>() {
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

    protected final class ControllerImpl extends Controller {
        /**
         * Binds the five transport buttons to the base Controller. The equalizer button is the
         * only extra control.
         */
        @Override
        public void setup() {
            mPlayPauseBtn = (ImageButton) findViewById(R.id.btPlayPause);
            mNextBtn = (ImageButton) findViewById(R.id.btNext);
            mPreviousBtn = (ImageButton) findViewById(R.id.btBack);
            mRepeatBtn = (ImageButton) findViewById(R.id.btRepeat);
            mShuffleBtn = (ImageButton) findViewById(R.id.btShuffle);

            mPlayPauseBtn.setOnClickListener(this);
            mNextBtn.setOnClickListener(this);
            mPreviousBtn.setOnClickListener(this);
            mRepeatBtn.setOnClickListener(this);
            mShuffleBtn.setOnClickListener(this);

            // The equalizer button gets a listener only when supported; otherwise it is removed
            // from layout with GONE.
            if (EqualizerHelper.SUPPORTED) {
                findViewById(R.id.btn_equalizer).setOnClickListener(this);
            } else {
                findViewById(R.id.btn_equalizer).setVisibility(GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Opens the equalizer dialog for the player's equalizer. Every other button goes to
            // the base Controller.
            if (v.getId() == R.id.btn_equalizer) {
                EqualizerDialog.showDialog(getContext(), mBinder.getPlayer()
                        .getEqualizer());
            } else
                super.onClick(v);
        }
    }

    protected final class SeekerImpl extends Seeker {
        @Override
        public void setup() {
            // Binds the total and current time labels and the seek bar, with the base Seeker
            // listening for bar changes.
            mDurationText = (TextView) findViewById(R.id.text_time_total);
            mProgressText = (TextView) findViewById(R.id.text_time_current);
            mPlaybackProgress = (SeekBar) findViewById(R.id.seek_music_player);

            mPlaybackProgress.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // -1 is skipped. Any other row is cast to SongDetail and played in place within the
        // playlist.
        if (position != -1) {
            SongDetail song = (SongDetail) parent.getItemAtPosition(position);
            mBinder.getPlayer().playOnPlaylist(song);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Offers a single remove action in a dialog titled with the song name.
        if (position != -1) {
            final SongDetail song = (SongDetail) parent.getItemAtPosition(position);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setItems(new String[]{getContext().getString(R.string.remove_from_playlist)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Removal is keyed by streaming URL, so it targets the song rather than the
                    // row position.
                    mBinder.getPlayer().remove(song.getStreamingURL());
                }
            });
            builder.setTitle(song.getTitle(getContext()));
            builder.create().show();
            // True consumes the long press, so the short-click handler does not also run.
            return true;
        }

        // False leaves the event unhandled for position -1.
        return false;
    }
}
