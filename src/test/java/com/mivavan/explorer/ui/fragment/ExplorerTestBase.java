/*
 * Shared set-up for the explorer UI tests under Robolectric. Before each test it records the
 * external storage directory as home; tests write their files there, then start the app with a
 * launcher intent through Host. The helpers find the app's fragments by tag or type, read the
 * names the explorer pane lists, drive the latest alert dialog and toast, and poll for work
 * finishing on the app's own threads. start must run before any helper that reads activity.
 */
package com.mivavan.explorer.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.mivavan.explorer.FileExplorer;
import com.mivavan.explorer.Host;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.ui.activity.ExplorerMainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Starts the app the way the launcher does, on a storage that the test fills first. */
@RunWith(RobolectricTestRunner.class)
public abstract class ExplorerTestBase {
    protected File home;
    /**
     * Set by start; null until then.
     */
    protected ExplorerMainActivity activity;

    @Before
    public void storage() throws Exception {
        home = android.os.Environment.getExternalStorageDirectory(); // mounted empty by Host.Storage
    }

    protected ExplorerMainActivity start() throws Exception {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected ExplorerMainActivity start(Intent intent) throws Exception {
        activity = Host.start(FileExplorer.class, intent);
        return activity;
    }

    protected File file(String path, String content) throws Exception {
        File f = new File(home, path);
        // Creates missing parent folders, so paths like docs/a.txt work; content is written as
        // UTF-8 and an existing file is overwritten.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content.getBytes("UTF-8"));
        }
        return f;
    }

    protected ExplorerEntry entry(File f) {
        return new FileEntry(f.getPath());
    }

    protected ActionExcutorFragment executor() {
        // Null when no fragment has that tag.
        return (ActionExcutorFragment) activity.getSupportFragmentManager().findFragmentByTag("ActionExcutorFragment");
    }

    protected ExplorerRetainFragment retainer() {
        return (ExplorerRetainFragment) activity.getSupportFragmentManager().findFragmentByTag("ExplorerRetainFragment");
    }

    protected ExplorerFragment explorer() {
        // Returns the first ExplorerFragment the manager holds, so with two panes it is the first
        // one found; null if none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof ExplorerFragment) return (ExplorerFragment) f;
        return null;
    }

    /** Names the explorer pane lists. */
    protected ArrayList<String> listed() {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < explorer().mAdapter.getCount(); i++)
            names.add(explorer().mAdapter.getItem(i).getName());
        return names;
    }

    protected AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts; otherwise null, and press or input then fail with a
        // NullPointerException.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Types into the input dialog and presses OK. */
    protected void input(String text) throws Exception {
        ((EditText) dialog().findViewById(R.id.edit_input)).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    protected void press(int button) throws Exception {
        dialog().getButton(button).performClick();
        // Settles so the click's work on the main thread has run before the caller checks results.
        Host.settle();
    }

    /** The text of the last toast the app showed. */
    protected String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Null when no toast was shown; the toast's view is taken to be a TextView.
        return t == null ? null : ((android.widget.TextView) t.getView()).getText().toString();
    }

    /** Waits for work on threads of the app's own (the copy service's). */
    protected void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls at most 100 times with 50 ms sleeps, about five seconds, settling the Host each
        // round; it returns quietly on timeout, so the caller's own assertion reports the failure.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            Host.settle();
        }
    }

    /** Writes a black PNG picture of the given size. */
    protected static File png(File f, int width, int height) throws Exception {
        // A new TYPE_INT_RGB image has every pixel zero, which is why the picture is black.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** Opens the entry as a tap does, and returns the VIEW intent that shows its local copy. */
    protected Intent opened(ExplorerEntry entry) throws Exception {
        while (org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity() != null) ;
        // Activities started earlier were drained just before, so the intent waited for here is
        // the one this open starts; it is consumed when returned.
        executor().open(entry);
        until(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
    }

    protected android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
