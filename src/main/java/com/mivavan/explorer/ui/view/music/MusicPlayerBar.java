/*
 * Compact music player view built on MusicViewAbs. setupUI inflates the lite layout, then creates
 * ControllerImpl and SeekerImpl, which bind the transport buttons and the playback seek bar by id.
 * Song title, artist and cover art are refreshed through the overridden hooks; cover art loads
 * asynchronously, and the default art is used when the loaded image is null or the load fails. Two
 * extra buttons open a settings panel and a playlist dialog. The settings panel reports hide and
 * full-screen requests through the MusicViewLiteController given to setController. The playlist
 * dialog lists mSonglist and plays the tapped song through mBinder's player.
 */
package com.mivavan.explorer.ui.view.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.dialog.BaseDialog;
import com.mivavan.explorer.ui.factory.AdapterItemFactory;
import com.mivavan.explorer.ui.view.LoadingViewSwitcher;
import com.mivavan.explorer.ui.view.music.model.PlaylistAdapter;
import com.mivavan.explorer.ui.view.music.model.SongDetail;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;

import java.util.ArrayList;

public class MusicPlayerBar extends MusicViewAbs {

	private TextView mSongTitle;
	private TextView mArtist;
	private ImageView mCoverArt;

	private MusicViewLiteController mLiteController;

	private LoadingViewSwitcher mLoading;

	public MusicPlayerBar(Context context) {
		super(context);
	}

	@Override
	protected void setupUI() {

		LayoutInflater.from(getContext()).inflate(R.layout.view_music_player_lite, this);

		mLoading = (LoadingViewSwitcher) findViewById(R.id.loadingview);

		mSongTitle = (TextView) findViewById(R.id.text_title);
		mArtist = (TextView) findViewById(R.id.text_artist);
		mCoverArt = (ImageView) findViewById(R.id.image_song_coverart);

		// Controller and seeker are created only after inflation because their setup methods look
		// up views in this layout.
		mController = new ControllerImpl();
		mSeeker = new SeekerImpl();

		mController.setup();
		mSeeker.setup();

	}

	@Override
	protected void showLoading(boolean loading) {
		if (loading)
			mLoading.showLoading();
		else
			mLoading.hideLoading();
	}

	@Override
	protected void resetSongInfo() {
		mArtist.setText("");
		mSongTitle.setText("");
		// Passing null makes updateAlbumArt fall back to the default art.
		updateAlbumArt(null);
	}

	@Override
	protected void updateAlbumArt(Bitmap bitmap) {
		if (bitmap == null) {
			bitmap = getDefaultAlbumArt();
		}
		mCoverArt.setImageBitmap(bitmap);
	}

	@Override
	protected void updateSongInfo(SongDetail songDetail) {
		final Context context = getContext();
		mArtist.setText(songDetail.getArtist(context));
		mSongTitle.setText(songDetail.getTitle(context));
		// Title and artist are set at once; the cover art replaces the current image whenever the
		// callback runs.
		songDetail.getCoverArtAsync(context, new TaskCallBack.SimpleTaskCallback<Bitmap>() {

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

	/**
	 * Handles only the settings and playlist buttons itself; every other click goes to the base
	 * Controller.
	 */
	protected final class ControllerImpl extends MusicViewAbs.Controller {

		private View mShowMoreControlBtn;
		private View mShowPlaylistBtn;

		protected ControllerImpl() {
			super();
		}

		@Override
		public void setup() {

			mPlayPauseBtn = (ImageButton) findViewById(R.id.btPlayPause);
			mNextBtn = (ImageButton) findViewById(R.id.btNext);
			mPreviousBtn = (ImageButton) findViewById(R.id.btBack);
			mRepeatBtn = (ImageButton) findViewById(R.id.btRepeat);
			mShuffleBtn = (ImageButton) findViewById(R.id.btShuffle);

			mShowMoreControlBtn = findViewById(R.id.btn_music_more);
			mShowPlaylistBtn = findViewById(R.id.btn_music_playlist);

			mPlayPauseBtn.setOnClickListener(this);
			mNextBtn.setOnClickListener(this);
			mPreviousBtn.setOnClickListener(this);
			mRepeatBtn.setOnClickListener(this);
			mShuffleBtn.setOnClickListener(this);
			mShowMoreControlBtn.setOnClickListener(this);
			mShowPlaylistBtn.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {

			if (view == mShowMoreControlBtn) {
				// The player and lite controller are handed over so panel actions reach the player
				// and the host view.
				MusicPlayerSettingPanel.showDialog(getContext(), view, mBinder.getPlayer(), mLiteController);
			} else if (view == mShowPlaylistBtn) {
				// mSonglist comes from the base class; the dialog stays hidden when it is null.
				new PlaylistDialog(getContext()).show(mSonglist);
			} else {
				super.onClick(view);
			}
		}
	}

	/**
	 * Implemented by the host to carry out the hide and full-screen requests made from the
	 * settings panel.
	 */
	public interface MusicViewLiteController {

		public void goFullScreen();

		public void hidePlayer();
	}

	public void setController(MusicViewLiteController mLiteController) {
		this.mLiteController = mLiteController;
	}

	/**
	 * Reuses the file-properties dialog layout and its list view to show the current song list.
	 */
	private class PlaylistDialog extends BaseDialog implements AdapterView.OnItemClickListener {

		private ListView mList;

		public PlaylistDialog(Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(inflateDialog(R.layout.dialog_file_properties));
			getWindow().setLayout(context.getResources().getDimensionPixelSize(R.dimen.dialog_width),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			mList = (ListView) find(R.id.list_properties);
			mList.setOnItemClickListener(this);
			findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			setCanceledOnTouchOutside(true);
		}

		public void show(ArrayList<SongDetail> songlist) {
			// A null list leaves the dialog unshown.
			if (songlist != null) {
				mList.setAdapter(new SongListAdapter(getContext(), songlist));
				show();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			dismiss();
			// The dialog closes first; a valid position then starts that song through the bound
			// player.
			if (position != -1) {
				SongDetail detail = (SongDetail) parent.getItemAtPosition(position);
				mBinder.getPlayer().playOnPlaylist(detail);
			}
		}

		private class SongListAdapter extends PlaylistAdapter {

			public SongListAdapter(Context context, ArrayList<SongDetail> objects) {
				super(context, objects);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ItemHolder holder;

				// A new row is inflated only when no recycled view is given, and an ItemHolder
				// caches its child views in the tag for reuse.
				if (convertView == null) {
					holder = new ItemHolder();

					convertView = AdapterItemFactory.inflateItem(getThemedContext(), R.layout.now_playing_item);

					holder.mCoverArt = (ImageView) convertView.findViewById(R.id.ivCoverArt);
					holder.mTitle = (TextView) convertView.findViewById(R.id.tvTitle);
					holder.mArtist = (TextView) convertView.findViewById(R.id.tvArtist);
					holder.mState = (ImageView) convertView.findViewById(R.id.ivState);
					convertView.setTag(holder);
				} else {
					holder = (ItemHolder) convertView.getTag();
				}

				SongDetail detail = (SongDetail) getItem(position);
				holder.fillInfo(detail, getContext());

				return convertView;
			}
		}
	}

	protected final class SeekerImpl extends MusicViewAbs.Seeker {
		protected SeekerImpl() {
			super();
		}

		@Override
		public void setup() {
			// Binds the base Seeker's duration text, current-time text and progress bar to this
			// layout and listens for drags.
			mDurationText = (TextView) findViewById(R.id.text_time_total);
			mProgressText = (TextView) findViewById(R.id.text_time_current);

			mPlaybackProgress = (SeekBar) findViewById(R.id.seek_music_player);
			mPlaybackProgress.setOnSeekBarChangeListener(this);

		}
	}
}
