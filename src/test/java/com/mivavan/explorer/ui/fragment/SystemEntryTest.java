/*
 * Checks the entry points that the system starts rather than the user: the bookmark widget, a
 * launcher shortcut, a copy that outlives its screen, and a plug-in install broadcast. The widget
 * and shortcut tests follow the chain of intents, feeding each one to the next activity. They
 * finish on the path extra or on the main activity's current folder. The plug-in test reads only
 * side effects: the library in the app's lib directory, a preference flag, the latest toast, and a
 * finish broadcast.
 */
package com.mivavan.explorer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mivavan.explorer.Host;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.util.PrefUtils;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.activity.ExplorerMainActivity;
import com.mivavan.explorer.ui.activity.ShortcutActivity;
import com.mivavan.explorer.ui.widget.BookmarkWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** What the system starts: the bookmark widget, a launcher shortcut, the copy service on its own, a plug-in install. */
public class SystemEntryTest extends ExplorerTestBase {

    @Test
    public void bookmarkWidgetListsBookmarksAndOpensOne() throws Exception {
        File work = new File(home, "Work");
        work.mkdirs();
        start();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // The same widget id is read again with getViewFor after each bookmark change, so the
        // check sees the widget as rendered after that change.
        int id = widgets.createWidget(BookmarkWidget.class, R.layout.widget_bookmark);
        executor().doAction(ACTION.ADD_BOOKMARK, new ExplorerEntry[]{entry(work)});

        View widget = widgets.getViewFor(id);
        assertEquals("Work", ((TextView) widget.findViewById(R.id.text_bookmark_1)).getText().toString());
        widget.findViewById(R.id.layout_bookmark_1).performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(ExplorerMainActivity.class.getName(), open.getComponent().getClassName());
        // The folder reaches ExplorerMainActivity as a string extra under the key
        // com.mivavan.filemanager/path.
        assertEquals(work.getPath(), open.getStringExtra("com.mivavan.filemanager/path"));

        // Another bookmark in that slot: its tap opens the new one.
        File play = new File(home, "Play");
        play.mkdirs();
        // Work is removed before Play is added, so Play is the bookmark expected in slot 1. The
        // widget view is then fetched again rather than reused.
        executor().doAction(ACTION.REMOVE_BOOKMARK, new ExplorerEntry[]{entry(work)});
        executor().doAction(ACTION.ADD_BOOKMARK, new ExplorerEntry[]{entry(play)});
        widget = widgets.getViewFor(id);
        assertEquals("Play", ((TextView) widget.findViewById(R.id.text_bookmark_1)).getText().toString());
        widget.findViewById(R.id.layout_bookmark_1).performClick();
        assertEquals(play.getPath(), shadowOf(app()).getNextStartedActivity().getStringExtra("com.mivavan.filemanager/path"));
    }

    @Test
    public void launcherShortcutOpensItsFolder() throws Exception {
        File work = new File(home, "Work");
        work.mkdirs();
        start();
        executor().doAction(ACTION.CREATE_SHORTCUT, entry(work));
        // The shortcut request is taken as the last broadcast sent. Its EXTRA_SHORTCUT_INTENT
        // holds what the launcher would fire when tapped.
        Intent install = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ShortcutActivity.class.getName(), shortcut.getComponent().getClassName());

        ShortcutActivity opened = Host.start(ShortcutActivity.class, shortcut);
        Intent view = shadowOf(opened).getNextStartedActivity();
        assertEquals("vnd.android.cursor.dir/vnd.mivavan.directory", view.getType());
        // Resolving the view intent through the package manager confirms that ExplorerMainActivity
        // is the first handler of that directory MIME type.
        assertTrue(app().getPackageManager().queryIntentActivities(view, 0).get(0).activityInfo.name
                .equals(ExplorerMainActivity.class.getName()));

        ExplorerMainActivity main = Host.start(ExplorerMainActivity.class, view);
        // activity is pointed at the new main activity before retainer() is read, so the folder
        // check is made on that activity.
        activity = main;
        assertEquals(work.getPath(), retainer().mCurrentFile.getPath());
    }

    @Test
    public void copyServiceFinishesWithTheScreenGone() throws Exception {
        File a = file("a.txt", "x");
        final File dest = new File(home, "dest");
        dest.mkdirs();
        start();
        executor().doAction(ACTION.COPY.setDirect(), new ExplorerEntry[]{entry(a), entry(dest)});
        // Finishing the activity just after the copy starts checks that the copy still completes
        // once the screen is gone.
        activity.finish();
        until(() -> new File(dest, "a.txt").exists());
        assertTrue(new File(dest, "a.txt").exists());
    }

    @Test
    public void pluginBroadcastInstallsTheLibraryOrReportsFailure() throws Exception {
        File lib = file("libtiff.so", "ELF");
        // f gives the library's path, n the name shown in the toast ("TIFF"), and t the plug-in
        // type, which is checked against the lib_tiff_installed preference.
        Host.broadcast(new Intent("com.mivavan.intent.action.INSTALL_EXPLORER_PLUGINS")
                .putExtra("f", lib.getPath()).putExtra("n", "TIFF").putExtra("t", "tiff"));
        assertEquals("ELF", new String(Files.readAllBytes(new File(app().getDir("lib", 0), "libtiff.so").toPath())));
        assertTrue(PrefUtils.getBooleanPreference(app(), app().getString(R.string.pref_key_lib_tiff_installed), false));
        assertEquals(app().getString(R.string.success_to_install_plugin_, "TIFF"), ShadowToast.getTextOfLatestToast());
        // A result extra r of 0 marks success; -1 is only the default if the extra is missing.
        assertEquals(0, finished().getIntExtra("r", -1));

        // This broadcast carries only a type, with no file or name, and is expected to end in the
        // failure toast and r equal to 1.
        Host.broadcast(new Intent("com.mivavan.intent.action.INSTALL_EXPLORER_PLUGINS").putExtra("t", "pdf"));
        assertEquals(app().getString(R.string.fail_to_install_plugin), ShadowToast.getTextOfLatestToast());
        assertEquals(1, finished().getIntExtra("r", -1));
    }

    /**
     * Asserts that the latest broadcast is the install-finished action and returns it. It looks
     * only at the last one sent, so it must be called right after each install broadcast.
     */
    private Intent finished() {
        java.util.List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        assertEquals("com.mivavan.intent.action.INSTALL_EXPLORER_PLUGINS_FINISHED", sent.get(sent.size() - 1).getAction());
        return sent.get(sent.size() - 1);
    }
}
