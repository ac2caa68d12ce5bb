/*
 * Drives the full-screen music player: it shows the current song's text and cover art, lists the
 * playlist in a start-side drawer and song details in an end-side drawer, and wires the playback
 * buttons and seek bar. setupUI must run first, because every other method uses the views it
 * binds. The inner ControllerImpl and SeekerImpl fill in the button, label and seek-bar fields of
 * their base types. The overridden hooks keep the views in step with metadata, playlist, loading
 * and cover-art changes. Playlist taps and long presses act on the player obtained from mBinder.
 */
package com.mivavan.explorer.ui.view.music.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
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
import com.mivavan.explorer.ui.view.SlideDrawableReverse;
import com.mivavan.explorer.ui.view.music.model.PlayingPlayable;
import com.mivavan.explorer.ui.view.music.model.PlaylistAdapter;
import com.mivavan.explorer.ui.view.music.service.MusicSoundConfig;
import com.mivavan.explorer.utils.ColorExtractor;
import com.mivavan.explorer.utils.ResourceHelper;

public class MusicPlayerView extends MusicViewAbs implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private TextView mSongTitle;
	private TextView mArtist;
	private TextView mSongTitleExtra;
	private TextView mArtistExtra;
	private TextView mAlbum;
	private TextView mGenre;
	private ImageView mCoverArt;
	private ListView mPlaylist;

	private PlaylistAdapter mPlaylistAdapter;

	private LoadingViewSwitcher mLoading;

	public MusicPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicPlayerView(Context context) {
		super(context);
	}

	@Override
	protected void setupUI() {
		// The layout must be inflated into this view before any lookup below. The controller and
		// seeker are created afterwards because their setup methods search the same layout.
		ResourceHelper.getInflater(getContext()).inflate(R.layout.view_music_player, this);
		mLoading = (LoadingViewSwitcher) findViewById(R.id.loadingview);
		mSongTitle = (TextView) findViewById(R.id.text_title);
		mArtist = (TextView) findViewById(R.id.text_artist);
		mCoverArt = (ImageView) findViewById(R.id.image_song_coverart);
		mSongTitleExtra = (TextView) findViewById(R.id.text_title_extra);
		mArtistExtra = (TextView) findViewById(R.id.text_artist_extra);
		mAlbum = (TextView) findViewById(R.id.text_album);
		mGenre = (TextView) findViewById(R.id.text_genre);
		mPlaylist = (ListView) findViewById(R.id.list_music_playlist);
		mPlaylistAdapter = new PlaylistAdapter(getContext());
		mPlaylist.setAdapter(mPlaylistAdapter);
		mPlaylist.setOnItemClickListener(this);
		mPlaylist.setOnItemLongClickListener(this);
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

		mSongTitleExtra.setText("");
		mArtistExtra.setText("");
		mAlbum.setText("");
		mGenre.setText("");
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view,
			final int position, final long id) {
		// -1 is AdapterView's invalid position, so nothing is played.
		if (position == -1) {
			return;
		}
		((ControllerImpl) mController).mDrawer.closeDrawer(Gravity.START);
		// The line above closes the playlist drawer through the controller's mDrawer, which relies
		// on setupUI having installed a ControllerImpl. The tapped entry is then passed to the
		// player's playOnPlaylist.
		PlayingPlayable song = (PlayingPlayable) parent
				.getItemAtPosition(position);
		mBinder.getPlayer().playOnPlaylist(song);
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			int position, final long id) {
		if (position == -1) {
			return false;
		}

		// Final because the dialog listener removes this same entry later, after the long press
		// has already returned.
		final PlayingPlayable song = (PlayingPlayable) parent
				.getItemAtPosition(position);
		// ask for remove from playlist
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// The dialog offers a single item, so which is always 0 and any pick means remove.
		builder.setItems(
				new String[] { getContext().getString(
						R.string.remove_from_playlist) },
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mBinder.getPlayer().remove( song );
					}
				});
		builder.setTitle(song.getName());
		AlertDialog dlg = builder.create();
		dlg.show();
		// Returning true consumes the long press, so the normal item click does not also start
		// playback.
		return true;
	}

	@Override
	public void onMetadataRetrieved(SongDetail music) {
		// The text fields are filled at once while the cover art loads in the background. Both
		// outcomes of the load end in updateAlbumArt, which also hides the loading indicator.
		if (null != music) {
			mArtist.setText(music.getArtist());
			mSongTitle.setText(music.getTitle());
			mSongTitleExtra.setText(music.getTitle());
			mArtistExtra.setText(music.getArtist());
			mAlbum.setText(music.getAlbum());
			mGenre.setText(music.getGenre());
			music.getCoverArtAsync(getContext(),
					new TaskCallBack.SimpleTaskCallback<Bitmap>() {

						@Override
						public void onFail(Throwable e) {
							e.printStackTrace();
							updateAlbumArt(null);
						}

						@Override
						public void onSuccess(Bitmap result) {
							updateAlbumArt(result);
						}

					});

		} else {
			// Without metadata, every field shows a "--" placeholder and the cover is cleared.
			mArtist.setText("--");
			mSongTitle.setText("--");
			mSongTitleExtra.setText("--");
			mArtistExtra.setText("--");
			mAlbum.setText("--");
			mGenre.setText("--");
			updateAlbumArt(null);
		}
	}

	@Override
	protected void playlistChanged() {
		// The base class handles the change first, then the adapter is given mSonglist.
		super.playlistChanged();
		mPlaylistAdapter.set(mSonglist);
	}

	@Override
	protected void showLoading(boolean show) {
		if (show)
			mLoading.showLoading();
		else
			mLoading.hideLoading();
	}

	@Override
	protected void updateAlbumArt(Bitmap result) {

		// With no bitmap, the cover is cleared and the adapter gets -1 in place of an extracted
		// colour.
		if (null == result) {
			mCoverArt.setImageDrawable(null);
			mPlaylistAdapter.goAwesome(-1);
		} else {
			// The new cover fades in over 800 ms. The drawable needs the image view as its
			// callback to redraw while the transition runs.
			SingleTransitionDrawable trans = new SingleTransitionDrawable(
					new FastBitmapDrawable(result));
			mCoverArt.setImageDrawable(trans);
			trans.setCallback(mCoverArt);
			trans.startTransition(800);

			// One colour taken from the cover tints the four detail texts and the playlist
			// adapter.
			int color = ColorExtractor.extract(result);
			mSongTitleExtra.setTextColor(color);
			mArtistExtra.setTextColor(color);
			mAlbum.setTextColor(color);
			mGenre.setTextColor(color);
			mPlaylistAdapter.goAwesome(color);
		}

		// Runs on both paths, so every art update, including a failed load, ends the loading
		// state.
		showLoading(false);
	}

	/**
	 * Handles the equalizer, playlist and song-info buttons itself and passes every other click to
	 * the base Controller. mDrawer is package-visible so that onItemClick can close the playlist
	 * drawer.
	 */
	public final class ControllerImpl extends Controller {

		DrawerLayout mDrawer;

		protected ControllerImpl() {
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btn_equalizer) {
				getContext().startActivity(
						new Intent(getContext(), SoundConfigActivity.class));
				return;
			} else if (view.getId() == R.id.btn_playlist) {
				// Opening a drawer first closes all drawers, so the playlist (start) and song info
				// (end) drawers are never open together. Pressing the button of an open drawer
				// closes it.
				if (mDrawer.isDrawerOpen(Gravity.START)) {
					mDrawer.closeDrawer(Gravity.START);
				} else {
					mDrawer.closeDrawers();
					mDrawer.openDrawer(Gravity.START);
				}
			} else if (view.getId() == R.id.btn_song_info) {
				if (mDrawer.isDrawerOpen(Gravity.END)) {
					mDrawer.closeDrawer(Gravity.END);
				} else {
					mDrawer.closeDrawers();
					mDrawer.openDrawer(Gravity.END);
				}
			} else {
				super.onClick(view);
			}
		}

		@Override
		public void setup() {

			// Fills the base Controller's button fields from the layout that setupUI has already
			// inflated.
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

			// On devices where sound effects are unsupported, the equalizer button is hidden
			// rather than wired.
			if (MusicSoundConfig.SUPPORTED)
				findViewById(R.id.btn_equalizer).setOnClickListener(this);
			else
				findViewById(R.id.btn_equalizer).setVisibility(View.GONE);

			findViewById(R.id.btn_playlist).setOnClickListener(this);
			findViewById(R.id.btn_song_info).setOnClickListener(this);

			// The same two indicator drawables go to the drawer listener, paired with the playlist
			// and info menus, and to the left and right image views. Whatever the listener does to
			// them therefore shows in those views.
			SlideDrawable indiLeft = new SlideDrawable(getResources()
					.getDrawable(R.drawable.ic_drawer));
			SlideDrawableReverse indiRight = new SlideDrawableReverse(getResources()
					.getDrawable(R.drawable.ic_drawer_reverse));
			mDrawer.setDrawerListener(new MyDrawerListener(
					findViewById(R.id.slidemenu_music_playlist), indiLeft,
					findViewById(R.id.slidemenu_music_info), indiRight));
			((ImageView) findViewById(R.id.img_drawer_indic_left))
					.setImageDrawable(indiLeft);
			((ImageView) findViewById(R.id.img_drawer_indic_right))
					.setImageDrawable(indiRight);

		}

	}

	/**
	 * Binds the base Seeker's time labels and seek bar from the layout and registers itself as the
	 * bar's change listener.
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
