/*
 * Exercises the file actions a user reaches from the context menu, drag and drop and the action
 * bar, each run through the action executor fragment against real files on the test storage. Most
 * tests start the activity, call doAction with an ACTION and the entries it works on, answer the
 * dialog that follows, then check the file system, the database or the latest toast. Copy, cut and
 * move run on the app's copy service threads, so those checks poll with until; dialog-only actions
 * just settle the Host. The drag tests send touch events at row centres and hold the first one
 * long enough to become a long press.
 */
package com.mivavan.explorer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.mivavan.explorer.Host;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.ExplorerTaskInfo;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.ui.activity.ServiceInfoActivity;
import com.mivavan.explorer.utils.AppUtils;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** File operations as the context menu runs them through the action executor. */
public class FileOperationsTest extends ExplorerTestBase {

    @Test
    public void newFolderThenRenameRefusesAnEmptyName() throws Exception {
        start();
        // Creating a folder opens the input dialog for its name; OK creates it in home.
        executor().doAction(ACTION.CREATE_DIRECTORY, entry(home));
        input("Photos");
        File photos = new File(home, "Photos");
        assertTrue(photos.isDirectory());

        executor().doAction(ACTION.RENAME, entry(photos));
        // An empty name is refused with a toast and leaves the folder as it was.
        input("");
        assertEquals(app().getString(R.string.err_empty_file_name), toast());
        assertTrue(photos.isDirectory());

        executor().doAction(ACTION.RENAME, entry(photos));
        input("Pictures");
        assertTrue(new File(home, "Pictures").isDirectory());
        // A valid rename moves the folder, so the old path no longer exists.
        assertFalse(photos.exists());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        File a = file("a.txt", "a");
        start();
        executor().doAction(ACTION.DELETE, new ExplorerEntry[]{entry(a)});
        // Cancel must leave the file in place; only the positive button deletes.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.exists());
        executor().doAction(ACTION.DELETE, new ExplorerEntry[]{entry(a)});
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());

        // A link to a folder goes alone: the folder it points to keeps its files.
        File real = file("real/kept.txt", "k").getParentFile();
        File link = new File(home, "link");
        Files.createSymbolicLink(link.toPath(), real.toPath());
        executor().doAction(ACTION.DELETE, new ExplorerEntry[]{entry(link)});
        press(DialogInterface.BUTTON_POSITIVE);
        // Checked without following links, since a followed link would find the real folder, which
        // still exists.
        assertFalse(Files.exists(link.toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS));
        assertTrue(new File(real, "kept.txt").exists());
    }

    @Test
    public void copyAndCutPasteIntoAnotherFolderButNotIntoTheSameOne() throws Exception {
        final File a = file("a.txt", "hello");
        final File b = file("b.txt", "bye");
        final File dest = new File(home, "dest");
        dest.mkdirs();
        start();
        // The direct copy takes the sources followed by the target folder in one array; the source
        // stays in place.
        executor().doAction(ACTION.COPY.setDirect(), new ExplorerEntry[]{entry(a), entry(dest)});
        until(() -> new File(dest, "a.txt").exists());
        assertEquals("hello", new String(Files.readAllBytes(new File(dest, "a.txt").toPath())));
        assertTrue(a.exists());

        // A name that the listed folder already holds is overwritten only after the user agrees
        // (local listings are kept from 200 entries on).
        for (int i = 0; i < 200; i++) new File(dest, "f" + i).createNewFile();
        // Loads dest into the pane so it is the listed folder the overwrite rule compares against.
        retainer().load(entry(dest));
        Host.settle();
        // Changing the source makes a wrongly done overwrite visible in the content check below.
        Files.write(a.toPath(), "new".getBytes());
        executor().doAction(ACTION.COPY.setDirect(), new ExplorerEntry[]{entry(a), entry(dest)});
        until(() -> dialog() != null);
        // Declining the overwrite keeps the old content hello.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("hello", new String(Files.readAllBytes(new File(dest, "a.txt").toPath())));

        executor().doAction(ACTION.CUT.setDirect(), new ExplorerEntry[]{entry(b), entry(dest)});
        // A cut is done once the source is gone; the copy in dest is then checked.
        until(() -> !b.exists());
        assertTrue(new File(dest, "b.txt").exists());

        // The transfers screen lists the finished tasks, newest first; Clear removes the completed ones.
        AppUtils.startActivity(activity, ServiceInfoActivity.class);
        // AppUtils only requested the transfers screen; Host starts it with the intent that was
        // requested.
        Activity transfers = Host.start(ServiceInfoActivity.class, shadowOf(activity).getNextStartedActivity());
        ListView tasks = (ListView) transfers.findViewById(R.id.list_service_info);
        // Newest first: the cut of b.txt is item 0 and the copy of a.txt item 1.
        assertTrue(((ExplorerTaskInfo) tasks.getAdapter().getItem(0)).title.startsWith("b.txt -> "));
        assertTrue(((ExplorerTaskInfo) tasks.getAdapter().getItem(1)).title.startsWith("a.txt -> "));
        transfers.findViewById(R.id.btn_clear).performClick();
        // After Clear no listed task may have status 2.
        for (int i = 0; i < tasks.getAdapter().getCount(); i++)
            assertTrue(((ExplorerTaskInfo) tasks.getAdapter().getItem(i)).status != 2);

        // Copying a file into the folder it already sits in is refused at once with a toast, with
        // no settle needed.
        executor().doAction(ACTION.COPY.setDirect(), new ExplorerEntry[]{entry(a), entry(home)});
        assertEquals(app().getString(R.string.err_is_src_directory), toast());
    }

    @Test
    public void zipThenExtractIntoANewFolder() throws Exception {
        File a = file("docs/a.txt", "hello");
        start();
        // Zipping one file into home names the archive after it, so docs/a.txt becomes a.zip.
        executor().doAction(ACTION.ZIP.setDirect(), new ExplorerEntry[]{entry(a), entry(home)});
        Host.settle();
        File zip = new File(home, "a.zip");
        assertTrue(zip.exists());

        // Extracting into a new folder uses the archive name without extension: a.zip unpacks to
        // a/a.txt.
        executor().doAction(ACTION.EXTRACT_AND_CREATE_FOLDER.setDirect(), new ExplorerEntry[]{entry(zip)});
        Host.settle();
        assertEquals("hello", new String(Files.readAllBytes(new File(home, "a/a.txt").toPath())));

        // A .gz unpacks beside itself under its name without ".gz", and the archive stays.
        File gz = new File(home, "n.txt.gz");
        try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(gz))) {
            out.write("packed".getBytes());
        }
        // The archive's length before extraction; the same length afterwards shows the .gz was
        // kept and not rewritten.
        long packed = gz.length();
        executor().doAction(ACTION.EXTRACT_HERE.setDirect(), new ExplorerEntry[]{entry(gz)});
        Host.settle();
        assertEquals("packed", new String(Files.readAllBytes(new File(home, "n.txt").toPath())));
        assertEquals(packed, gz.length());
    }

    @Test
    public void checksumIsShownAndSavedNextToTheFile() throws Exception {
        File a = file("a.txt", "hello");
        start();
        executor().doAction(ACTION.CHECKSUM, entry(a));
        // Item 1 of the checksum chooser is the one whose result is saved with MD5 in its file
        // name; the positive button saves.
        shadowOf(dialog()).clickOnItem(1);
        Host.settle();
        press(DialogInterface.BUTTON_POSITIVE);
        // The sum file sits next to the source, named after it with .MD5.checksum appended.
        File saved = new File(home, "a.txt.MD5.checksum");
        assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("5d41402abc4b2a76b9719d911017c592"));
    }

    @Test
    public void bookmarksTemporaryBasketAndStartupFolder() throws Exception {
        File dir = new File(home, "Work");
        dir.mkdirs();
        start();
        executor().doAction(ACTION.ADD_BOOKMARK, new ExplorerEntry[]{entry(dir)});
        // Bookmarks are read back from the database through DbHelper; paths() reduces them to
        // their paths.
        assertTrue(paths(DbHelper.getInstance(activity).getBookmarks()).contains(dir.getPath()));
        executor().doAction(ACTION.REMOVE_BOOKMARK, new ExplorerEntry[]{entry(dir)});
        assertFalse(paths(DbHelper.getInstance(activity).getBookmarks()).contains(dir.getPath()));

        executor().doAction(ACTION.ADD_TO_TEMP, new ExplorerEntry[]{entry(dir)});
        // Adding to the temporary basket is checked only by its toast here.
        assertEquals(app().getString(R.string.moved_to_temp), toast());

        executor().doAction(ACTION.SET_STARTUP, entry(dir));
        // The startup folder is stored as a preference path.
        assertEquals(dir.getPath(), ExplorerPreference.getStartUpDirPath(activity));
    }

    @Test
    public void sendSharesLocalFilesOnly() throws Exception {
        File a = file("a.txt", "a");
        File b = file("b.txt", "b");
        start();
        executor().doAction(ACTION.SEND, new ExplorerEntry[]{entry(a), entry(b)});
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // Two files go out as one SEND_MULTIPLE intent carrying one stream URI each.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
    }

    private static ArrayList<String> paths(ArrayList<ExplorerEntry> entries) {
        // Keeps the entries' order.
        ArrayList<String> paths = new ArrayList<>();
        for (ExplorerEntry e : entries) paths.add(e.getPath());
        return paths;
    }

    /** What ExplorerFragment hands the drop rule: the chosen action runs on the files and the target. */
    private com.mivavan.explorer.core.util.Consumable<Object> drop(final ExplorerEntry[] files, final ExplorerEntry target) {
        // Consuming runs the chosen ACTION (the param is cast to it) on the files joined with the
        // target through FileUtils.union, and always reports true.
        return new com.mivavan.explorer.core.util.Consumable<Object>() {
            @Override
            public boolean consume(Object param) {
                executor().doAction((ACTION) param, com.mivavan.explorer.utils.FileUtils.union(files, target));
                return true;
            }
        };
    }

    /** A finger's touch at the middle of the explorer's row that lists this name. */
    private void touch(int action, String name) {
        com.mivavan.explorer.ui.view.ExplorerView list = explorer().mExplorerView;
        // Only visible rows are children of the list, so the child index is the listed index minus
        // the first visible one: listed 3 with first visible 1 is child 2. The row must be on
        // screen, else getChildAt returns null.
        touch(action, list.getChildAt(listed().indexOf(name) - list.getFirstVisiblePosition()));
    }

    /** A finger's touch at the middle of this view. */
    private void touch(int action, android.view.View row) {
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        // The event lands at the view's centre in screen coordinates, as a single pointer with a
        // down time of 0.
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action,
                at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
        // Advancing the main looper by twice the long-press timeout after every event lets a DOWN
        // count as a long press and lets the drag react before the next touch.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2 * android.view.ViewConfiguration.getLongPressTimeout(), java.util.concurrent.TimeUnit.MILLISECONDS);
        Host.frame(activity);
    }

    @Test
    public void droppingOnAFolderAsksThenMovesAndOnTheBookmarksAddsOne() throws Exception {
        final File a = file("a.txt", "a");
        final File dest = new File(home, "Alpha");
        new File(home, "Beta").mkdirs();
        dest.mkdirs();
        start();
        // The list gets a frame first, since touch reads row positions and sizes.
        Host.frame(activity);
        // Long press on a.txt, over the first row Alpha (highlighted), lifted there: the confirm, then Move.
        touch(android.view.MotionEvent.ACTION_DOWN, "a.txt");
        touch(android.view.MotionEvent.ACTION_MOVE, "Alpha");
        // While dragging over Alpha the adapter marks its row as the hovered one.
        assertEquals(listed().indexOf("Alpha"), explorer().mAdapter.getHoveringPos());
        touch(android.view.MotionEvent.ACTION_UP, "Alpha");
        // The neutral button of the drop confirmation is the move choice; the move is then polled
        // until the source is gone.
        press(DialogInterface.BUTTON_NEUTRAL);
        until(() -> new File(dest, "a.txt").exists() && !a.exists());
        assertTrue(new File(dest, "a.txt").exists());

        // Long press on Beta, lifted on it: Beta's menu.
        touch(android.view.MotionEvent.ACTION_DOWN, "Beta");
        // A long press released on the row it began at opens that row's menu, titled with its
        // name, instead of a drop.
        touch(android.view.MotionEvent.ACTION_UP, "Beta");
        assertEquals("Beta", shadowOf(dialog()).getTitle().toString());

        ExplorerEntry[] folder = {entry(dest)};
        com.mivavan.explorer.engine.filesystem.special.BookmarkRootEntry bookmarks = new com.mivavan.explorer.engine.filesystem.special.BookmarkRootEntry(activity);
        // Dropping onto the bookmarks root runs straight through excuteDrop with the drop
        // consumable, and must end with the folder bookmarked.
        com.mivavan.explorer.utils.FileUtils.excuteDrop(activity, drop(folder, bookmarks), folder, bookmarks);
        assertTrue(paths(DbHelper.getInstance(activity).getBookmarks()).contains(dest.getPath()));
    }

    @Test
    public void droppingOnTheOtherPanesHintMovesIntoItsFolder() throws Exception {
        final File a = file("a.txt", "a");
        final File dest = new File(home, "Alpha");
        dest.mkdirs();
        // Two ExplorerFragment panes in portrait, committed before start so the layout is built
        // with both.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.string.pref_key_layout_portrait), "ExplorerFragment,ExplorerFragment").commit();
        start();
        ExplorerFragment other = null;
        // The other pane is whichever ExplorerFragment is not the one explorer() returns first.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof ExplorerFragment && f != explorer()) other = (ExplorerFragment) f;
        // The retainer loads into the active pane, so the other pane is made active to show dest,
        // then the first pane is made active again for the drag.
        retainer().setActiveExplorerFragment(other);
        retainer().load(entry(dest));
        Host.settle();
        retainer().setActiveExplorerFragment(explorer());
        Host.frame(activity);

        touch(android.view.MotionEvent.ACTION_DOWN, "a.txt");
        android.view.View hint = other.getView().findViewById(R.id.text_drop_hint);
        // Once the drag starts, the other pane shows its drop hint; dropping on it moves into that
        // pane's folder.
        assertEquals(android.view.View.VISIBLE, hint.getVisibility());
        touch(android.view.MotionEvent.ACTION_MOVE, hint);
        touch(android.view.MotionEvent.ACTION_UP, hint);
        press(DialogInterface.BUTTON_NEUTRAL);
        until(() -> new File(dest, "a.txt").exists() && !a.exists());
        assertTrue(new File(dest, "a.txt").exists());
    }

    @Test
    public void draggingOntoTheActionBarsDeleteButtonDeletes() throws Exception {
        File a = file("a.txt", "a");
        start();
        Host.frame(activity);
        touch(android.view.MotionEvent.ACTION_DOWN, "a.txt");

        android.view.View delete = null;
        // Finds, among the five drag action buttons, the one whose label matches the Delete
        // action's label.
        for (int id : new int[]{R.id.btn_drag_action_1, R.id.btn_drag_action_2, R.id.btn_drag_action_3, R.id.btn_drag_action_4, R.id.btn_drag_action_5}) {
            android.widget.Button button = (android.widget.Button) activity.findViewById(id);
            if (button.getText().toString().equals(com.mivavan.explorer.ActionInflater.getLabel(activity, ACTION.DELETE)))
                delete = button;
        }
        touch(android.view.MotionEvent.ACTION_MOVE, delete);
        touch(android.view.MotionEvent.ACTION_UP, delete);
        // Dropping on Delete asks first like the menu's delete; the positive button removes the
        // file.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
    }

    @Test
    public void viewAsTextAndOpenWithSendTheViewIntent() throws Exception {
        File data = file("notes.dat", "text");
        start();
        executor().doAction(ACTION.VIEW_AS, entry(data));
        shadowOf(dialog()).clickOnItem(0);
        Host.settle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("text/*", sent.getType());
        assertEquals(Uri.fromFile(data), sent.getData());

        // Open with uses the entry's own type, which for an unknown extension is any type.
        executor().doAction(ACTION.OPEN_WITH, entry(data));
        Host.settle();
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("*/*", sent.getType());
    }

    @Test
    public void pictureIsSetAsTheWallpaper() throws Exception {
        File png = png(new File(home, "p.png"), 64, 48);
        start();
        executor().doAction(ACTION.SET_WALLPAPER, entry(png));
        Host.settle();
        assertEquals(app().getString(R.string.done), toast());
        android.app.WallpaperManager wallpapers = android.app.WallpaperManager.getInstance(app());
        // The system wallpaper bitmap keeps the picture's 64-pixel width.
        assertEquals(64, shadowOf(wallpapers).getBitmap(android.app.WallpaperManager.FLAG_SYSTEM).getWidth());
    }
}
