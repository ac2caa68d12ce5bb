/*
 * Tablet layout of the music player view: it inflates its layout, binds the playlist list, control
 * buttons, seek bar and song detail views, and shows the bound player's state in them. Playlist
 * taps ask the player to play the chosen entry, and long taps offer removal through a dialog.
 * Metadata callbacks fill the text views and then load cover art asynchronously. Every art change
 * goes through updateAlbumArt, which fades the new image in and, when the layout has a background
 * container, builds a pixelated copy of the art on a background task. setupUI must run before any
 * other method, since every view field is assigned there.
 */
package com.mivavan.explorer.ui.view.music.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.playable.SongDetail;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.core.util.drawable.FastBitmapDrawable;
import com.mivavan.explorer.core.util.drawable.SingleTransitionDrawable;
import com.mivavan.explorer.ui.activity.SoundConfigActivity;
import com.mivavan.explorer.ui.view.LoadingViewSwitcher;
import com.mivavan.explorer.ui.view.MyDrawerListener;
import com.mivavan.explorer.ui.view.SlideDrawable;
import com.mivavan.explorer.ui.view.music.model.PlayingPlayable;
import com.mivavan.explorer.ui.view.music.model.PlaylistAdapter;
import com.mivavan.explorer.ui.view.music.service.MusicSoundConfig;
import com.mivavan.explorer.utils.ResourceHelper;

public class MusicPlayerViewTablet extends MusicViewAbs implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {


    /**
     * Header title and artist; onMetadataRetrieved fills them together with the detail views
     * below, but resetSongInfo leaves them untouched.
     */
    private TextView mMainSongTitle;
    private TextView mMainArtist;

    /**
     * Switcher for the loading indicator; updateAlbumArt hides it as well, so a finished art
     * update ends the loading state.
     */
    private LoadingViewSwitcher mLoading;
    private TextView mSongTitle;
    private TextView mArtist;
    private TextView mAlbum;
    private TextView mGenre;

    private ImageView mCoverArt;
    private ListView mPlaylistList;
    private PlaylistAdapter mPlaylistAdapter;

    public MusicPlayerViewTablet(Context context) {
        super(context);
    }

    public MusicPlayerViewTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void playlistChanged() {
        super.playlistChanged();
        // The base class is called first, and then the adapter receives the inherited song list so
        // the visible list matches it.
        mPlaylistAdapter.set(mSonglist);
    }

    @Override
    protected void showLoading(boolean b) {
        if (b) {
            mLoading.showLoading();
        } else
            mLoading.hideLoading();
    }

    @Override
    protected void resetSongInfo() {
        this.mSongTitle.setText("");
        this.mArtist.setText("");
        this.mAlbum.setText("");
        this.mGenre.setText("");
        // Passing null makes updateAlbumArt show the default art and also hide the loading
        // indicator.
        updateAlbumArt(null);

    }

    @Override
    protected void setupUI() {
        LayoutInflater inflater = ResourceHelper.getInflater(getContext());

        // Inflating into this view must come before the lookups below, because findViewById only
        // finds views once they are children here.
        inflater.inflate(R.layout.view_music_player_tablet, this);

        this.mMainSongTitle = (TextView) findViewById(R.id.text_title);
        this.mMainArtist = (TextView) findViewById(R.id.text_artist);


        this.mSongTitle = (TextView) findViewById(R.id.text_title_extra);
        this.mArtist = (TextView) findViewById(R.id.text_artist_extra);

        this.mAlbum = (TextView) findViewById(R.id.text_album);
        this.mGenre = (TextView) findViewById(R.id.text_genre);

        mLoading = (LoadingViewSwitcher) findViewById(R.id.loadingview);
        this.mCoverArt = (ImageView) findViewById(R.id.image_song_coverart);


        mPlaylistList = (ListView) findViewById(R.id.list_music_playlist);
        mPlaylistList.setEmptyView(findViewById(R.id.text_empty));
        this.mPlaylistAdapter = new PlaylistAdapter(getContext());
        mPlaylistList.setAdapter(mPlaylistAdapter);
        mPlaylistList.setOnItemClickListener(this);
        mPlaylistList.setOnItemLongClickListener(this);

        // The controller and seeker are created only after inflation, since their setup methods
        // look up buttons, texts and the seek bar in the inflated layout.
        mController = new ControllerImpl();
        mSeeker = new SeekerImpl();

        mController.setup();
        mSeeker.setup();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position -1 is skipped here, so the cast and the player call below only run for a real
        // row.
        if (position != -1) {
            PlayingPlayable playingFile = (PlayingPlayable) adapterView.getItemAtPosition(position);
            mBinder.getPlayer().playOnPlaylist(playingFile);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position != -1) {
            final PlayingPlayable playingFile = (PlayingPlayable) adapterView.getItemAtPosition(position);

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            // The dialog has a single item, so the index i is ignored and any selection removes
            // the entry captured in playingFile.
            dialog.setItems(new String[]{getContext().getString(R.string.remove_from_playlist)}, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                    mBinder.getPlayer().remove(playingFile);
                }
            });
            dialog.setTitle(playingFile.getName());
            dialog.create().show();

            // Returning true consumes the long press, so the ordinary item click does not also
            // start playback.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onMetadataRetrieved(SongDetail songDetail) {
        // A null detail resets every text view to the "--" placeholder and shows the default art
        // instead of loading cover art.
        if (songDetail != null) {

            this.mMainSongTitle.setText(songDetail.getTitle());
            this.mMainArtist.setText(songDetail.getArtist());

            this.mSongTitle.setText(songDetail.getTitle());
            this.mArtist.setText(songDetail.getArtist());
            this.mAlbum.setText(songDetail.getAlbum());
            this.mGenre.setText(songDetail.getGenre());

            // Cover art loads asynchronously, and both outcomes go through updateAlbumArt, so a
            // failed load falls back to the default image.
            songDetail.getCoverArtAsync(getContext(), new TaskCallBack.SimpleTaskCallback<Bitmap>() {
                @Override
                public void onFail(Throwable throwable) {
                    throwable.printStackTrace();
                    updateAlbumArt(null);
                }

                @Override
                public void onSuccess(Bitmap output) {
                    updateAlbumArt(output);
                }
            });

        } else {
            String unknown = "--";
            this.mMainSongTitle.setText(unknown);
            this.mMainArtist.setText(unknown);

            this.mSongTitle.setText(unknown);
            this.mArtist.setText(unknown);
            this.mAlbum.setText(unknown);
            this.mGenre.setText(unknown);

            updateAlbumArt(null);
        }
    }

    @Override
    protected void updateAlbumArt(Bitmap coverArt) {
        // Null input is replaced by the default art, so the drawable and the pixelization below
        // always get a bitmap.
        final Bitmap mAlbumArt = coverArt != null ? coverArt : getDefaultAlbumArt();


        mLoading.hideLoading();

        SingleTransitionDrawable transitionDrawable = new SingleTransitionDrawable(new FastBitmapDrawable(mAlbumArt));
        mCoverArt.setImageDrawable(transitionDrawable);
        // The transition drawable is installed first and then started with a duration of 800, so
        // the new art fades in.
        transitionDrawable.startTransition(800);

        // Only layouts that contain this background container get the pixelated backdrop; in other
        // layouts no background task starts.
        if (findViewById(R.id.layout_awesome_bg) != null) {
            // The argument order matters: doInBackground casts element 0 to Float and element 1 to
            // Bitmap.
            new PixelizeImageAsyncTask().execute(0.05f, mAlbumArt);
        }
    }

    /**
     * Does the pixel scaling off the UI thread and sets the result as the container's background
     * in onPostExecute, which looks the container up again at that point.
     */
    class PixelizeImageAsyncTask extends AsyncTask<Object, Void, BitmapDrawable> {
        @Override
        protected BitmapDrawable doInBackground(Object... objects) {
            float percent = ((Float) objects[0]).floatValue();
            Bitmap bitmap = (Bitmap) objects[1];

            return builtInPixelization(percent, bitmap);
        }

        protected void onPostExecute(BitmapDrawable output) {
            findViewById(R.id.layout_awesome_bg).setBackgroundDrawable(output);
        }

    }

    // Downscales the bitmap and shows it unfiltered at full size to get a pixelated look
    final BitmapDrawable builtInPixelization(float configPixelPercent, Bitmap bitmap) {

        // Worked example with percent 0.05 and a 1000x600 bitmap: dst is 50x30, and the divisions
        // give 1000/50 = 20 and 600/30 = 20, so a 20x20 bitmap is made.
        final int orgWidth = bitmap.getWidth();
        final int orgHeight = bitmap.getHeight();

        int dstWidth = (int) (orgWidth * configPixelPercent);
        int dstHeight = (int) (orgHeight * configPixelPercent);

        // Tiny images can round the products down to 0, so both are clamped to 1 to keep the
        // divisions below from dividing by zero.
        dstHeight = dstHeight <= 0 ? 1 : dstHeight;
        dstWidth = dstWidth <= 0 ? 1 : dstWidth;

        int scaleWdith = orgWidth / dstWidth;
        int scaleHeight = orgHeight / dstHeight;

        // The final false turns off filtering, so each source pixel becomes a hard block rather
        // than a smoothed blend.
        final Bitmap mLowResBgBmp = Bitmap.createScaledBitmap(bitmap,
                scaleWdith,
                scaleHeight, false);

        BitmapDrawable drawable;
        // From JELLY_BEAN_MR1 on, the small bitmap is kept and the drawable's filtering is turned
        // off, so stretching it to the view keeps the blocks sharp. Older versions instead scale
        // it back up to the original size without filtering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            drawable = new BitmapDrawable(getResources(), mLowResBgBmp);
            drawable.setFilterBitmap(false);
        } else {
            Bitmap mBgBmp = Bitmap.createScaledBitmap(mLowResBgBmp, orgWidth, orgHeight, false);
            drawable = new BitmapDrawable(getResources(), mBgBmp);
        }

        return drawable;
    }

    /**
     * Binds the inherited button fields to this layout's buttons. It adds two buttons of its own:
     * one opens the sound settings screen and one toggles the end-side drawer.
     */
    public final class ControllerImpl extends Controller {

        DrawerLayout mDrawer;

        protected ControllerImpl() {
        }

        public void setup() {
            mDrawer = (DrawerLayout) findViewById(R.id.drawer_music_player);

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
            findViewById(R.id.btn_song_info).setOnClickListener(this);
            // When MusicSoundConfig.SUPPORTED is false, the equalizer button is hidden instead of
            // being wired.
            if (MusicSoundConfig.SUPPORTED)
                findViewById(R.id.btn_equalizer).setOnClickListener(this);
            else findViewById(R.id.btn_equalizer).setVisibility(GONE);

            // The same SlideDrawable is given to the drawer listener and to the indicator image,
            // so the icon follows the drawer's slide.
            SlideDrawable slideDrawable = new SlideDrawable(getResources().getDrawable(R.drawable.ic_drawer_reverse), true);
            mDrawer.setDrawerListener(new MyDrawerListener.DrawerIndicatorListener(slideDrawable));
            ImageView img = (ImageView) findViewById(R.id.img_drawer_indic_right);
            img.setImageDrawable(slideDrawable);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_equalizer) {
                getContext().startActivity(new Intent(getContext(), SoundConfigActivity.class));
            } else if (view.getId() == R.id.btn_song_info) {
                // Toggles the drawer at the end edge, closing it if it is open and opening it
                // otherwise.
                if (mDrawer.isDrawerOpen(Gravity.END)) {
                    mDrawer.closeDrawer(Gravity.END);
                } else {
                    mDrawer.openDrawer(Gravity.END);
                }
            } else {
                // Every other view, such as play/pause, next, previous, repeat and shuffle, is
                // handled by the base controller.
                super.onClick(view);
            }
        }

    }

    /**
     * Binds the inherited duration text, progress text and seek bar fields to this layout's views
     * and registers itself as the seek bar listener.
     */
    public final class SeekerImpl extends Seeker {

        protected SeekerImpl() {
        }

        @Override
        public void setup() {
            mDurationText = (TextView) findViewById(R.id.text_time_total);
            mProgressText = (TextView) findViewById(R.id.text_time_current);
            mPlaybackProgress = (SeekBar) findViewById(R.id.seek_music_player);

            mPlaybackProgress.setOnSeekBarChangeListener(this);
        }

    }

}
