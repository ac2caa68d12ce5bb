/*
 * Plays a three-song Music folder through MusicService and checks next, pause, seek, repeat-one,
 * shuffle, removal, the notification, media buttons, stop, the sound effects screen and the
 * slideshow. song registers each file with Robolectric's MediaPlayer shadow at 60000 ms so the
 * player can prepare it. playFolder starts the activity, sends PLAY_MUSIC for the folder and
 * returns the running service, and command sends a control action to it as a startService intent.
 * Expected names are read from the service's own playlist, so no test assumes the play order.
 */
package com.mivavan.explorer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.mivavan.explorer.Host;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.activity.SoundConfigActivity;
import com.mivavan.explorer.ui.activity.viewer.ImageViewerActivity;
import com.mivavan.explorer.ui.activity.viewer.MusicViewerActivity;
import com.mivavan.explorer.ui.view.music.MusicConst.PlaybackState;
import com.mivavan.explorer.ui.view.music.MusicConst.RepeatMode;
import com.mivavan.explorer.ui.view.music.service.MusicService;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The music player: playing a folder from the main screen, its controls, media buttons, effects. */
public class MusicTest extends ExplorerTestBase {

    private File song(String name) throws Exception {
        File f = file("Music/" + name, "ID3");
        // Without this media info the MediaPlayer shadow would not play the file; 60000 ms is also
        // the length the completion test waits past.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return f;
    }

    private MusicService playFolder() throws Exception {
        File a = song("a.mp3");
        song("b.mp3");
        song("c.mp3");
        start();
        // PLAY_MUSIC is given the Music folder, not a single song.
        executor().doAction(ACTION.PLAY_MUSIC, new ExplorerEntry[]{entry(a.getParentFile())});
        Host.settle();
        return Host.service(MusicService.class);
    }

    private void command(String action) throws Exception {
        activity.startService(new Intent(activity, MusicService.class).setAction(action));
        Host.settle();
    }

    @Test
    public void playAFolderThenNextPauseAndSeek() throws Exception {
        MusicService player = playFolder();
        // Starting playback opens the music viewer.
        assertEquals(MusicViewerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PlaybackState.PLAYING, player.getPlaybackState());
        assertEquals(song(player, 0), player.getPlaying().getName());

        command("com.mivavan.music.player.ACTION_NEXT");
        assertEquals(song(player, 1), player.getPlaying().getName());
        command("com.mivavan.music.player.ACTION_PLAY_PAUSE");
        assertEquals(PlaybackState.PAUSED, player.getPlaybackState());
        // Seeks to 30 in the paused track; the check below only needs the progress to be above
        // zero.
        player.seek(30);
        Host.settle();
        assertTrue(player.getProgress() > 0);
    }

    @Test
    public void repeatOneHoldsAfterACompletedTrackAndShuffleOffRestoresTheOrder() throws Exception {
        MusicService player = playFolder();
        while (player.toggleRepeat() != RepeatMode.REPEAT_ONE) ;
        // A skip moves on; a track that completes by itself is played again.
        command("com.mivavan.music.player.ACTION_NEXT");
        String second = song(player, 1);
        assertEquals(second, player.getPlaying().getName());
        // 61 seconds is longer than the 60000 ms track, so the track completes by itself and
        // repeat-one plays it again.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(61, java.util.concurrent.TimeUnit.SECONDS);
        Host.settle();
        assertEquals(second, player.getPlaying().getName());
        assertEquals(PlaybackState.PLAYING, player.getPlaybackState());

        String order = names(player.getPlaylist());
        // Shuffle is toggled until the order changes, giving up after 20 tries; the playing song
        // must stay the same on every toggle.
        for (int i = 0; i < 20 && names(player.getPlaylist()).equals(order); i++) {
            player.toggleShuffle();
            assertEquals(second, player.getPlaying().getName());
        }
        // toggleShuffle returns the new state; if this toggle turned shuffle on, a second toggle
        // turns it off.
        if (player.toggleShuffle()) // off
            player.toggleShuffle();
        assertEquals(order, names(player.getPlaylist()));
        assertEquals(second, player.getPlaying().getName());
        // A position outside the playlist yields null.
        assertEquals(null, player.getPlaylist().setTo(-1));
    }

    /** The name of the playing list's song at this place. */
    private static String song(MusicService player, int at) {
        return player.getPlaylist().get(at).getName();
    }

    private static String names(java.util.List<? extends com.mivavan.explorer.core.playable.Playable> songs) {
        java.util.ArrayList<String> names = new java.util.ArrayList<>();
        for (com.mivavan.explorer.core.playable.Playable song : songs) names.add(song.getName());
        return names.toString();
    }

    @Test
    public void removingAnEarlierSongKeepsTheOnePlaying() throws Exception {
        MusicService player = playFolder();
        command("com.mivavan.music.player.ACTION_NEXT");
        String second = song(player, 1);
        // Removing the first song while the second is playing shifts positions, yet the same song
        // must keep playing.
        player.remove(player.getPlaylist().get(0));
        Host.settle();
        assertEquals(second, player.getPlaying().getName());
        assertEquals(PlaybackState.PLAYING, player.getPlaybackState());
    }

    @Test
    public void theNotificationKeepsTheSongAfterPause() throws Exception {
        MusicService player = playFolder();
        command("com.mivavan.music.player.ACTION_PLAY_PAUSE");
        assertEquals(PlaybackState.PAUSED, player.getPlaybackState());
        android.app.Notification shown = shadowOf((android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                .getNotification(1671988);
        // Applying the RemoteViews builds the views so the title text can be read.
        android.view.View views = shown.contentView.apply(activity, null);
        assertEquals(player.getPlaying().getName(), ((android.widget.TextView) views.findViewById(com.mivavan.explorer.R.id.text_title)).getText().toString());
    }

    @Test
    public void mediaButtonsAndStopFromTheNotification() throws Exception {
        MusicService player = playFolder();
        // A media-button broadcast carrying KEYCODE_MEDIA_NEXT skips to the second song.
        Host.broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertEquals(song(player, 1), player.getPlaying().getName());

        // The viewer is opened before STOP so the test can check that stopping finishes it.
        MusicViewerActivity viewer = Host.start(MusicViewerActivity.class, new Intent(Intent.ACTION_VIEW));
        command("com.mivavan.music.player.ACTION_STOP");
        assertEquals(PlaybackState.STOPPED, player.getPlaybackState());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void audioEffectsScreenOpens() throws Exception {
        playFolder();
        SoundConfigActivity effects = Host.start(SoundConfigActivity.class, new Intent());
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // The toggle is found by its visible text; clicking it turns bass boost on.
        effects.getWindow().getDecorView().findViewsWithText(found, "Bass boost", android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertTrue(com.mivavan.explorer.ui.view.music.service.MusicSoundConfig.instance(effects).getBassBoostEnabled());

        // After the music stops, the open screen's toggles and the screen itself still work.
        command("com.mivavan.music.player.ACTION_STOP");
        // No assertion follows: clicking the toggle again and reopening the screen must simply not
        // throw after the music has stopped.
        found.get(0).performClick();
        Host.start(SoundConfigActivity.class, new Intent());
    }

    @Test
    public void slideshowOpensTheImages() throws Exception {
        File pic = file("Pictures/a.jpg", "x");
        start();
        executor().doAction(ACTION.PLAY_SLIDESHOW, new ExplorerEntry[]{entry(pic)});
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), shown.getComponent().getClassName());
        // The viewer receives the picture's path in the path extra.
        assertEquals(pic.getPath(), shown.getStringExtra("com.mivavan.filemanager/path"));
    }
}
