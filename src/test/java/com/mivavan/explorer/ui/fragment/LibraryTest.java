/*
 * Checks the library, search, saved search rules, playlists, the media scanner and song details
 * against a media index filled before each test. The setup installs MediaIndex and indexes two
 * tagged songs, an image, a video, a PDF and an EPUB, so every test browses a known catalogue.
 * Tests move through folders with retainer().load on entries picked by their listed name, and call
 * Host.settle after each step so the listing finishes before anything is checked. Results that
 * arrive through callbacks are stored in one-element arrays and polled with until.
 */
package com.mivavan.explorer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mivavan.explorer.Host;
import com.mivavan.explorer.MediaIndex;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.engine.filesystem.special.library.LibraryDirectory;
import com.mivavan.explorer.engine.service.FileScannerService;
import com.mivavan.explorer.ui.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.File;

/** The library, search and the document scanner, on the device's media index. */
public class LibraryTest extends ExplorerTestBase {
    /**
     * The two tagged songs; the playlist, song-detail and copy tests use a directly.
     */
    private File a, b;

    @Before
    public void media() throws Exception {
        // The index is installed before anything is added to it, and every test starts from the
        // entries indexed below.
        MediaIndex.install();
        a = file("Music/a.mp3", "ID3");
        b = file("Music/b.mp3", "ID3");
        // The three trailing strings are artist, album and genre, as the Album, Artist and Genre
        // listings show: a is Ann / First / Rock and b is Bob / Second / Jazz.
        MediaIndex.index(a, 2, "audio/mpeg", "Ann", "First", "Rock");
        MediaIndex.index(b, 2, "audio/mpeg", "Bob", "Second", "Jazz");
        // Non-audio entries pass null for all three tag fields.
        MediaIndex.index(file("Pictures/pic.jpg", "x"), 1, "image/jpeg", null, null, null);
        MediaIndex.index(file("Movies/clip.mp4", "x"), 3, "video/mp4", null, null, null);
        MediaIndex.index(file("Documents/report.pdf", "%PDF"), 0, "application/pdf", null, null, null);
        MediaIndex.index(file("Books/story.epub", "x"), 0, "application/epub+zip", null, null, null);
    }

    /**
     * Opens the listed entry with this name; the assertion runs first, so a missing name fails
     * with the whole listing in the message rather than at getItem(-1).
     */
    private void open(String name) throws Exception {
        assertTrue(name + " in " + listed(), listed().contains(name));
        // A name's position in listed() is used as its adapter position, so the two must stay in
        // the same order.
        retainer().load(explorer().mAdapter.getItem(listed().indexOf(name)));
        Host.settle();
    }

    /**
     * Loads a fresh library root; tests call this between branches instead of navigating back up.
     */
    private void library() throws Exception {
        retainer().load(new LibraryDirectory(activity));
        Host.settle();
    }

    @Test
    public void musicByAlbumArtistGenreTrackAndFolder() throws Exception {
        start();
        library();
        open("Music");
        open("Album");
        assertTrue(listed().toString(), listed().containsAll(java.util.Arrays.asList("First", "Second")));
        open("First");
        // Album First holds only song a, and the track is listed by title without its extension.
        assertEquals("[a]", listed().toString());
        library();
        open("Music");
        open("Artist");
        assertTrue(listed().toString(), listed().containsAll(java.util.Arrays.asList("Ann", "Bob")));
        library();
        open("Music");
        open("Genre");
        assertTrue(listed().toString(), listed().containsAll(java.util.Arrays.asList("Rock", "Jazz")));
    }

    @Test
    public void videosImagesAndTheScannedDocuments() throws Exception {
        start();
        library();
        open("Videos");
        // Videos lists only the one indexed video.
        assertEquals("[clip.mp4]", listed().toString());
        library();
        // The scanner is given the home folder as a one-element array under PATH_TO_SCAN.
        activity.startService(new Intent(activity, FileScannerService.class).putExtra("PATH_TO_SCAN", new String[]{home.getPath()}));
        // The scan runs asynchronously, so each poll reloads the library and reopens Documents to
        // get a fresh listing.
        until(() -> {
            library();
            open("Documents");
            return listed().contains("report.pdf");
        });
        // Repeated so that a failure reports the final listing.
        assertTrue(listed().toString(), listed().contains("report.pdf"));
    }

    @Test
    public void searchFindsIndexedFilesByName() throws Exception {
        start();
        // The search screen is requested for a result; the test takes that pending intent from the
        // shadow and starts the activity itself with Host.start.
        SearchActivity.ShowSearchActivity(activity, home.getPath(), 202);
        Intent request = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        SearchActivity search = Host.start(SearchActivity.class, request);
        ((EditText) search.findViewById(R.id.edit_search_input)).setText("report");
        search.findViewById(R.id.btn_search).performClick();
        Host.settle();
        ListView results = (ListView) search.findViewById(R.id.list_search_result);
        // Only report.pdf has "report" in its name, so exactly one result is expected.
        assertEquals(1, results.getAdapter().getCount());

        // A size bound past 2 GB (in KB) still holds: the small report is not "at least 3 GB".
        com.mivavan.explorer.core.fs.filter.SearchFilter atLeast3GB = new com.mivavan.explorer.core.fs.filter.SearchFilter(
                activity, entry(home), true, false, false, false, "report", false, "", 3000000, -1);
        // 3000000 KB is 3,072,000,000 bytes, above Integer.MAX_VALUE (2,147,483,647), so this
        // passes only if the conversion to bytes does not wrap around in int arithmetic; the
        // four-byte report must then fall below the minimum.
        assertTrue(!atLeast3GB.isValid(entry(new File(home, "Documents/report.pdf"))));
    }

    @Test
    public void aSavedRulesSizeBoundIsInKilobytes() throws Exception {
        for (int size : new int[]{3, 9, 600})
            MediaIndex.index(file("Notes/n" + size + ".txt", new String(new char[size]).replace('\0', 'x')), 0, "text/plain", null, null, null);
        start();
        com.mivavan.explorer.core.fs.filter.SearchFilter rule = new com.mivavan.explorer.core.fs.filter.SearchFilter(
                activity, entry(home), true, false, false, false, "", false, "txt", -1, 1);
        // Named before saving so the rule can be found by name in the search screen's rule list.
        rule.mName = "small notes";
        com.mivavan.explorer.core.db.DbHelper.getInstance(activity).insertSearchRule(rule);
        SearchActivity.ShowSearchActivity(activity, home.getPath(), 202);
        SearchActivity search = Host.start(SearchActivity.class, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent);
        ListView rules = (ListView) search.findViewById(R.id.list_search_rule);
        // The saved rule is found by name rather than by a fixed position in the list.
        for (int i = 0; i < rules.getCount(); i++)
            if ("small notes".equals(((com.mivavan.explorer.core.fs.filter.SearchFilter) rules.getItemAtPosition(i)).mName))
                rules.performItemClick(null, i, i);
        press(DialogInterface.BUTTON_POSITIVE); // the search without a keyword
        // Only the three notes pass the "txt" rule; the other indexed files do not.
        assertEquals(3, ((ListView) search.findViewById(R.id.list_search_result)).getAdapter().getCount());
    }

    @Test
    public void createAPlaylistFillItAndPlayIt() throws Exception {
        // Robolectric's MediaPlayer shadow plays only data sources registered with media info;
        // this gives a.mp3 a 60000 ms duration.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(a.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        start();
        library();
        open("Music");
        open("Tracks");
        // The track entry is taken from Tracks now and used later as the source when filling the
        // playlist.
        ExplorerEntry track = explorer().mAdapter.getItem(listed().indexOf("a"));
        library();
        open("Music");
        open("Playlists");
        // The Playlists folder entry is kept both as the target for the new playlist and for
        // reloading afterwards.
        ExplorerEntry playlists = retainer().mCurrentFile;
        executor().doAction(ACTION.CREATE_NEW_PLAYLIST, playlists);
        input("Mix");
        // Reloading is what makes the new playlist "Mix" appear in the listing.
        retainer().load(playlists);
        Host.settle();
        ExplorerEntry mix = explorer().mAdapter.getItem(listed().indexOf("Mix"));
        // The array holds the track first and then the playlist it is added to.
        executor().doAction(ACTION.ADD_TO_CONTENT_PLAYLIST, new ExplorerEntry[]{track, mix});
        open("Mix");
        assertEquals("[a]", listed().toString());

        executor().doAction(ACTION.PLAY_MUSIC, new ExplorerEntry[]{mix});
        Host.settle();
        // Playing the playlist starts MusicService on its only song, a.mp3.
        assertEquals("a.mp3", Host.service(com.mivavan.explorer.ui.view.music.service.MusicService.class).getPlaying().getName());
    }

    @Test
    public void mediaMountedRestartsTheScanner() throws Exception {
        start();
        // Six hours pass, the scanner's own pause between scans.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putLong("SCANNER_LAST_TIME_RUN", System.currentTimeMillis() - 6 * 3600 * 1000L).commit();
        // The mounted broadcast carries the home folder's file URI.
        Intent mounted = new Intent(Intent.ACTION_MEDIA_MOUNTED, android.net.Uri.fromFile(home));
        // The receiver is found through the manifest query rather than by class name; the first
        // receiver that matches is used.
        android.content.pm.ResolveInfo receiver = app().getPackageManager().queryBroadcastReceivers(mounted, 0).get(0);
        ((android.content.BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app(), mounted);
        Intent scan = org.robolectric.Shadows.shadowOf(app()).getNextStartedService();
        // With the last run six hours back, the mount must start FileScannerService.
        assertEquals(FileScannerService.class.getName(), scan.getComponent().getClassName());
    }

    @Test
    public void songDetailsAndCoverComeFromTheIndex() throws Exception {
        start();
        final com.mivavan.explorer.core.playable.SongDetail[] detail = new com.mivavan.explorer.core.playable.SongDetail[1];
        // Details are fetched from a playable created from song a's entry; the callback stores the
        // result for the poll below.
        entry(a).createPlayable(activity).getInfosAsync(activity,
                new com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback<com.mivavan.explorer.core.playable.SongDetail>() {
                    @Override
                    public void onSuccess(com.mivavan.explorer.core.playable.SongDetail result) {
                        detail[0] = result;
                    }

                    @Override
                    public void onFail(Throwable t) {
                    }
                });
        until(() -> detail[0] != null);
        assertEquals("Ann", detail[0].getArtist());
        assertEquals("First", detail[0].getAlbum());

        // The album's cover comes from the index's album art.
        MediaIndex.albumArt("First", png(new File(home, "cover.png"), 4, 3));
        final android.graphics.Bitmap[] art = new android.graphics.Bitmap[1];
        detail[0].getCoverArtAsync(activity, new com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback<android.graphics.Bitmap>() {
            @Override
            public void onSuccess(android.graphics.Bitmap result) {
                art[0] = result;
            }

            @Override
            public void onFail(Throwable t) {
            }
        });
        until(() -> art[0] != null);
        // The registered cover is 4 by 3 pixels, so a width of 4 shows the bitmap was decoded from
        // that PNG.
        assertEquals(4, art[0].getWidth());
    }

    @Test
    public void copiedMediaIsHandedToTheMediaScanner() throws Exception {
        final File dest = new File(home, "dest");
        dest.mkdirs();
        start();
        // The array holds the source first and the destination folder second.
        executor().doAction(ACTION.COPY.setDirect(), new ExplorerEntry[]{entry(a), entry(dest)});
        until(() -> MediaIndex.scanned.contains(new File(dest, "a.mp3").getPath()));
        // The exact list shows that only the new copy was handed to the scanner, not the source.
        assertEquals("[" + new File(dest, "a.mp3").getPath() + "]", MediaIndex.scanned.toString());
    }
}
