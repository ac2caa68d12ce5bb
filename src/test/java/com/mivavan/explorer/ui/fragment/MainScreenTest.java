/*
 * Drives the main activity under Robolectric: the starting folder, browsing and going back, the
 * virtual root, the internal storage entry, the copy destination picker, starting intents, viewing
 * a file, sort and style keys, the filter bar and the drawer layouts. Each test creates its files
 * under home before start() so the first listing already shows them, and calls Host.settle after
 * each action so pending listing work completes before it checks anything.
 */
package com.mivavan.explorer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.mivavan.explorer.Host;
import com.mivavan.explorer.engine.filesystem.special.ExplorerRootEntry;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The main screen: start, browse, back, intents that open a folder, opening a file elsewhere. */
public class MainScreenTest extends ExplorerTestBase {

    @Test
    public void startsInHomeAndBacksUpToTheVirtualRoot() throws Exception {
        file("Music/a.mp3", "x");
        start();
        // Without a path in the intent, the app opens in the home folder.
        assertEquals(home.getPath(), retainer().mCurrentFile.getPath());
        assertTrue(listed().contains("Music"));

        // Into Music, and back up through the path bar's parent part.
        retainer().load(explorer().mAdapter.getItem(listed().indexOf("Music")));
        Host.settle();
        assertEquals("[a.mp3]", listed().toString());
        // The path bar's first child holds one view per path segment.
        android.view.ViewGroup bar = (android.view.ViewGroup) ((android.view.ViewGroup) explorer().getView()
                .findViewById(com.mivavan.explorer.R.id.view_file_path)).getChildAt(0);
        // The last segment is the current folder (Music), so the second-to-last is its parent,
        // home.
        bar.getChildAt(bar.getChildCount() - 2).performClick();
        Host.settle();
        assertEquals(home.getPath(), retainer().mCurrentFile.getPath());

        // Back is pressed until the virtual root is reached; the bound of 20 presses stops the
        // loop if the root is never reached.
        for (int i = 0; i < 20 && !(retainer().mCurrentFile instanceof ExplorerRootEntry); i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Host.settle();
        }
        assertTrue(retainer().mCurrentFile instanceof ExplorerRootEntry);
        // The virtual root lists all seven sections.
        assertTrue(listed().containsAll(java.util.Arrays.asList("Device", "Network", "Cloud", "Bookmarks", "Temp files", "Library", "Application")));
    }

    @Test
    public void theRootsInternalStorageIsTheMountedSdcard() throws Exception {
        File a = file("Docs/a.txt", "a");
        file("Docs/Inner/b.txt", "b");
        start();
        // The label is read from the app's resources, so the test does not depend on the locale.
        String internal = activity.getString(com.mivavan.explorer.R.string.internal_storage);
        retainer().load(ExplorerRootEntry.getInstance(activity));
        Host.settle();
        retainer().load(explorer().mAdapter.getItem(listed().indexOf(internal)));
        Host.settle();
        // The internal storage entry opens the home folder, which the test treats as the mounted
        // sdcard.
        assertEquals(home.getPath(), retainer().mCurrentFile.getPath());
        // A file there, as the list gives it, offers no Remount or Change mode.
        retainer().load(explorer().mAdapter.getItem(listed().indexOf("Docs")));
        Host.settle();
        java.util.ArrayList actions = explorer().mAdapter.getItem(listed().indexOf("a.txt")).getActions(activity);
        assertFalse(actions.contains(com.mivavan.explorer.core.ACTION.REMOUNT));
        assertFalse(actions.contains(com.mivavan.explorer.core.ACTION.CHANGE_MODE));

        // The copy's destination picker: its Device button offers the internal storage, which opens the sdcard.
        executor().doAction(com.mivavan.explorer.core.ACTION.COPY, entry(a));
        Host.settle();
        android.app.Dialog picker = dialog();
        picker.findViewById(com.mivavan.explorer.R.id.btn_switch_samba).performClick();
        // The roots appear in the application's latest popup window.
        android.view.ViewGroup roots = (android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Matching views are appended to the found field.
        roots.findViewsWithText(found, internal, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Host.settle();
        android.widget.ListAdapter folders = ((android.widget.ListView) picker.findViewById(com.mivavan.explorer.R.id.list_directory)).getAdapter();
        // The picker now shows the sdcard, where Docs is the first entry.
        assertEquals("Docs", ((com.mivavan.explorer.core.fs.ExplorerEntry) folders.getItem(0)).getName());

        // Up before Docs has listed (the lock holds its listing back, as a slow folder would): the late
        // Docs listing does not replace the sdcard's.
        String docs = ((com.mivavan.explorer.core.fs.ExplorerEntry) folders.getItem(0)).getPath();
        // Locking the Docs path holds back its listing, so the Up click below arrives before Docs
        // has listed.
        com.mivavan.explorer.engine.ExplorerCache.BrowseCache.getInstance(activity).lock(docs);
        ((android.widget.ListView) picker.findViewById(com.mivavan.explorer.R.id.list_directory)).performItemClick(null, 0, 0);
        picker.findViewById(com.mivavan.explorer.R.id.btn_up).performClick();
        // Polls for up to 5 seconds (100 × 50 ms), idling the main looper so the sdcard listing
        // can arrive while Docs is still locked.
        for (int i = 0; i < 100 && folders.getCount() == 0; i++) {
            Thread.sleep(50);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        // Unlocking lets the held Docs listing finish; the checks below show it did not replace
        // the sdcard's single entry.
        com.mivavan.explorer.engine.ExplorerCache.BrowseCache.getInstance(activity).unlock(docs);
        Host.settle();
        assertEquals(1, folders.getCount());
        assertEquals("Docs", ((com.mivavan.explorer.core.fs.ExplorerEntry) folders.getItem(0)).getName());
    }

    /**
     * JUnit creates a new instance for each test, so this list starts empty in every test.
     */
    private final java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();

    @Test
    public void pathInTheStartingIntentOpensThere() throws Exception {
        File music = file("Music/a.mp3", "x").getParentFile();
        // The folder to open is passed under the path extra of a VIEW intent.
        start(new Intent(Intent.ACTION_VIEW).putExtra("com.mivavan.filemanager/path", music.getPath()));
        assertEquals(music.getPath(), retainer().mCurrentFile.getPath());
        assertEquals("[a.mp3]", listed().toString());
    }

    @Test
    public void openingADocumentSendsTheViewIntent() throws Exception {
        File pdf = file("doc.pdf", "%PDF");
        // A viewer is registered for PDFs with the file scheme, so the view intent can be
        // resolved.
        Host.installViewer("application/pdf", "file");
        start();
        executor().open(entry(pdf));
        Host.settle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The intent carries the PDF MIME type.
        assertEquals("application/pdf", sent.getType());
    }

    @Test
    public void volumeKeysAndTheViewSettingsChangeSortAndStyle() throws Exception {
        start();
        // Both keys are pressed before either setting is checked, so the test does not tie one key
        // to one setting.
        int sort = com.mivavan.explorer.engine.ExplorerPreference.getSortType(activity);
        int style = com.mivavan.explorer.engine.ExplorerPreference.getViewStyle(activity);
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Host.settle();
        assertTrue(sort != com.mivavan.explorer.engine.ExplorerPreference.getSortType(activity));
        assertTrue(style != com.mivavan.explorer.engine.ExplorerPreference.getViewStyle(activity));

        // The action bar's view settings: detail list, hidden files shown.
        activity.findViewById(com.mivavan.explorer.R.id.btn_view_config).performClick();
        ((android.widget.RadioGroup) dialog().findViewById(com.mivavan.explorer.R.id.radio_group_view_style)).check(com.mivavan.explorer.R.id.radio_view_by_detail_list);
        ((android.widget.CheckBox) dialog().findViewById(com.mivavan.explorer.R.id.check_show_hidden)).setChecked(true);
        press(android.content.DialogInterface.BUTTON_POSITIVE);
        // Choosing the detail list is stored as view style 202.
        assertEquals(202, com.mivavan.explorer.engine.ExplorerPreference.getViewStyle(activity));
        assertTrue(com.mivavan.explorer.engine.ExplorerPreference.getShowHidden(activity));
    }

    @Test
    public void filterBarNarrowsTheListing() throws Exception {
        file("alpha.txt", "a");
        file("beta.txt", "b");
        start();
        // The key's case doesn't matter.
        ((android.widget.EditText) activity.findViewById(com.mivavan.explorer.R.id.edit_filter)).setText("ALP");
        // The main looper clock moves on 500 ms so that filtering scheduled with a delay gets to
        // run.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Host.settle();
        assertEquals("[alpha.txt]", listed().toString());
    }

    @Test
    public void menuKeyOpensTheDrawerAndTwoPaneLayoutShowsBoth() throws Exception {
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(com.mivavan.explorer.R.string.pref_key_layout_portrait), "BookmarkFragment,ExplorerFragment").commit();
        start();
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        Host.settle();
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) activity.findViewById(com.mivavan.explorer.R.id.slidemenu_root);
        // Twenty frames, 50 ms apart, give the drawer one second of animation time before it is
        // checked.
        for (int i = 0; i < 20; i++) {
            Host.frame(activity);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        assertTrue(drawer.isDrawerOpen(android.support.v4.view.GravityCompat.START));
        boolean bookmarks = false;
        // Looks through all attached fragments for a BookmarkFragment shown beside the explorer.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            bookmarks |= f instanceof BookmarkFragment;
        assertTrue(bookmarks && explorer() != null);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw600dp")
    public void tabletUsesTheDoubleDrawerMenu() throws Exception {
        start();
        boolean doubleMenu = false;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            doubleMenu |= f instanceof SideDoubleMenuFragment;
        assertTrue(doubleMenu);
    }
}
