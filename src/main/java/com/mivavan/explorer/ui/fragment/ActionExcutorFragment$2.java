package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.engine.filesystem.special.AppEntry;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.engine.filesystem.special.AppEntry.AppRootDirectory;

/**
 * Refreshes the application list whenever it changes.
 */
class ActionExcutorFragment$2 extends BroadcastReceiver {
    final ActionExcutorFragment fragment;

    ActionExcutorFragment$2(ActionExcutorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if ("com.mivavan.filemanager/appListChanged".equals(intent.getAction())) {
            this.fragment.doAction(ACTION.REFRESH, new AppEntry.AppRootDirectory(this.fragment.getActivity()));
        }
    }
}
