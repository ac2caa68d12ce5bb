/*
 * Hosts a MusicPlayerBar filling an otherwise empty viewer layout, acting as its controller. When
 * the activity is created, it broadcasts HIDE_PLAYER with false and registers a receiver for the
 * rebuild-UI action. That receiver is unregistered in onDetach, so onActivityCreated must have run
 * before detach. goFullScreen opens MusicViewerActivity, and hidePlayer removes this fragment and
 * broadcasts HIDE_PLAYER with true.
 */
package com.mivavan.explorer.ui.fragment.viewer;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.activity.viewer.MusicViewerActivity;
import com.mivavan.explorer.ui.fragment.BaseFragment;
import com.mivavan.explorer.ui.fragment.ViewerFragment;
import com.mivavan.explorer.ui.view.music.MusicPlayerBar;
import com.mivavan.explorer.utils.AppUtils;
import com.mivavan.explorercore.fs.ExplorerEntry;

public class MusicViewFragmentLite extends ViewerFragment implements MusicPlayerBar.MusicViewLiteController {

	public static final String FRAGMENT_TAG = "MusicViewFragmentLite";
	private MusicPlayerBar mPlayer;
	private BaseFragment.UiRebuildListener mRebuildListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = (LinearLayout) inflater.inflate(R.layout.fragment_viewer_empty, null);
		mPlayer = new MusicPlayerBar(getActivity());
		mPlayer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// The player bar is initialized before it is added to the layout, and onDetach calls its
		// onFinish as the matching teardown.
		mPlayer.onCreate();
		rootView.addView(mPlayer);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The controller is set here because goFullScreen and hidePlayer need the fragment to be
		// attached to an activity.
		mPlayer.setController(this);

		// The false extra signals that the player should not be hidden while this fragment is
		// shown.
		Intent intent = new Intent("com.mivavan.music.player.HIDE_PLAYER");
		intent.putExtra("com.mivavan.music.player.HIDE_PLAYER_EXTRA", false);
		getActivity().sendBroadcast(intent);

		mRebuildListener = new BaseFragment.UiRebuildListener();
		IntentFilter iFilter = new IntentFilter("com.mivavan.explorer.ACTION_REBUILD_UI");
		getActivity().registerReceiver(mRebuildListener, iFilter);
	}

	@Override
	public void onDetach() {
		// This unregisters the receiver registered in onActivityCreated; getActivity is still
		// valid because super.onDetach has not yet run.
		getActivity().unregisterReceiver(mRebuildListener);

		mPlayer.onFinish();
		super.onDetach();
	}

	@Override
	public void onLoad(ExplorerEntry entry) {
	}

	@Override
	public void goFullScreen() {
		// The isAdded checks keep getActivity and getFragmentManager from being used after the
		// fragment has been removed.
		if (isAdded())
			AppUtils.startActivity(getActivity(), MusicViewerActivity.class, android.content.Intent.ACTION_VIEW);
	}

	@Override
	public void hidePlayer() {
		if (isAdded()) {
			// The fragment removes itself first and then broadcasts the true extra, so listeners
			// know the player was hidden.
			getFragmentManager().beginTransaction().remove(this).commit();
			Intent intent = new Intent("com.mivavan.music.player.HIDE_PLAYER");
			intent.putExtra("com.mivavan.music.player.HIDE_PLAYER_EXTRA", true);
			getActivity().sendBroadcast(intent);
		}
	}
}
