/*
 * Turns media button broadcasts into start commands for MusicService. Only key-down events are
 * handled, so one press and release sends one command. The headset hook and the play/pause key
 * both send the toggle action; next, previous, stop, pause and play each send their own action,
 * and any other key code is ignored.
 */
package com.mivavan.explorer.ui.view.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MusicIntentReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Key-up events fall through without action, so a button press is not handled twice.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                switch (keyEvent.getKeyCode()) {
                // The single headset button falls through to the same toggle as the dedicated
                // play/pause key.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // startService hands the action to the running or newly started MusicService,
                    // which reads it from the intent.
                    context.startService(new Intent(context, MusicService.class)
                            .setAction("com.mivavan.music.player.ACTION_PLAY_PAUSE"));
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    context.startService(new Intent(context, MusicService.class).setAction("com.mivavan.music.player.ACTION_NEXT"));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    context.startService(new Intent(context, MusicService.class).setAction("com.mivavan.music.player.ACTION_BACK"));
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    context.startService(new Intent(context, MusicService.class).setAction("com.mivavan.music.player.ACTION_STOP"));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    context.startService(new Intent(context, MusicService.class).setAction("com.mivavan.music.player.ACTION_PAUSE"));
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    context.startService(new Intent(context, MusicService.class).setAction("com.mivavan.music.player.ACTION_PLAY"));
                    break;
                }
        }
    }
}
