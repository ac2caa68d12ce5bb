package com.mivavan.explorer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.mivavan.explorer.Host;
import com.mivavan.explorer.engine.filesystem.special.ExplorerRootEntry;

import org.junit.Test;

import java.io.File;

/** The main screen: start, browse, back, intents that open a folder, opening a file elsewhere. */
public class MainScreenTest extends ExplorerTestBase {

    @Test
    public void startsInHomeAndBacksUpToTheVirtualRoot() throws Exception {
        file("Music/a.mp3", "x");
        start();
        assertEquals(home.getPath(), retainer().mCurrentFile.getPath());
        assertTrue(listed().contains("Music"));

        for (int i = 0; i < 6 && !(retainer().mCurrentFile instanceof ExplorerRootEntry); i++) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Host.settle();
        }
        assertTrue(retainer().mCurrentFile instanceof ExplorerRootEntry);
        assertTrue(listed().containsAll(java.util.Arrays.asList("Device", "Network", "Cloud", "Bookmarks", "Temp files", "Library", "Application")));
    }

    @Test
    public void pathInTheStartingIntentOpensThere() throws Exception {
        File music = file("Music/a.mp3", "x").getParentFile();
        start(new Intent(Intent.ACTION_VIEW).putExtra("com.mivavan.filemanager/path", music.getPath()));
        assertEquals(music.getPath(), retainer().mCurrentFile.getPath());
        assertEquals("[a.mp3]", listed().toString());
    }

    @Test
    public void openingADocumentSendsTheViewIntent() throws Exception {
        File pdf = file("doc.pdf", "%PDF");
        Host.installViewer("application/pdf", "file");
        start();
        executor().open(entry(pdf));
        Host.settle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("application/pdf", sent.getType());
    }
}
