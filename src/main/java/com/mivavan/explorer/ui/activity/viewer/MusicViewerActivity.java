/*
 * Music viewer that, unlike the base class, opens its fragment even when no path is given. It
 * finishes itself when the music service broadcasts locally that it has stopped.
 */
package com.mivavan.explorer.ui.activity.viewer;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.fragment.viewer.MusicViewFragment;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFragment;

public class MusicViewerActivity extends BaseViewerActivity {

    @Override
    protected int getThemeId() {
        return R.style.ThemeLight;
    }

    @Override
    protected ViewerFragment getViewer(ExplorerEntry file) {
        return new MusicViewFragment();
    }

    @Override
    protected boolean handleEmptyInput() {
        // Loads the fragment with a null entry instead of finishing, so the screen opens without a
        // file.
        load(null);
        return true;
    }

    private BroadcastReceiver mMusicReceiver = new MusicServiceStopReceiver(this);

    private static final String ACTION_MUSIC_SERVICE_STOPPED = "com.mivavan.music.player.ACTION_MUSIC_SERVICE_STOPPED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the unregister in onDestroy, because the receiver keeps a reference to this
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMusicReceiver, new IntentFilter(ACTION_MUSIC_SERVICE_STOPPED));

    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMusicReceiver);
        super.onDestroy();
    }
}
