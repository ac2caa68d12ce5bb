/*
 * Finishes the music viewer when the stop action is broadcast and ignores intents with any other
 * action.
 */
package com.mivavan.explorer.ui.activity.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MusicServiceStopReceiver extends BroadcastReceiver {
	/**
	 * This must match the action that MusicViewerActivity registers the receiver for.
	 */
	private static final String ACTION_MUSIC_SERVICE_STOPPED = "com.mivavan.music.player.ACTION_MUSIC_SERVICE_STOPPED";
	final MusicViewerActivity activity;

	MusicServiceStopReceiver(MusicViewerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_MUSIC_SERVICE_STOPPED.equals(intent.getAction())) {
			this.activity.finish();
		}
	}
}
