/*
 * Robolectric tests for the built-in viewers, run against freshly mounted empty external storage.
 * Each test writes a file and opens one viewer activity on it with a VIEW intent that carries the
 * file path in an extra. It then checks what the viewer shows, usually the HTML handed to a
 * WebView, read back through Robolectric's shadow. Edits are checked by rereading the file from
 * disk. The last test goes through ViewerFactory and the retain fragment instead, and checks which
 * intent leaves the main activity when a viewer is enabled or disabled.
 */
package com.mivavan.explorer.ui.activity.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivavan.explorer.Host;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFactory;
import com.mivavan.explorer.utils.ComponentUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The built-in viewers, opened the way ViewerFactory opens them. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
    private File home;

    @Before
    public void storage() throws Exception {
        home = android.os.Environment.getExternalStorageDirectory(); // mounted empty by Host.Storage
    }

    private File file(String name, String content) throws Exception {
        // Writes the content as UTF-8, replacing any existing file of that name.
        File f = new File(home, name);
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    private <T extends Activity> T open(Class<T> viewer, File f) throws Exception {
        // Only the path extra is set, with no data Uri, so the viewer has to read the file from
        // that path.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra("com.mivavan.filemanager/path", f.getPath());
        return Host.start(viewer, intent);
    }

    private static String data(WebView web) {
        // Returns the HTML last passed to loadDataWithBaseURL, or null when nothing was loaded
        // that way.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void codeIsShownHighlighted() throws Exception {
        CodeViewerActivity a = open(CodeViewerActivity.class, file("Main.java", "public class Main { int x = 1; }"));
        String html = data((WebView) a.findViewById(R.id.web_viewer));
        // The highlighted source must arrive as an html page that still contains the code's words
        // and the "brush" marker.
        assertTrue(html, html.contains("<html") && html.contains("public") && html.contains("brush"));
    }

    @Test
    public void editedTextIsSavedOnConfirm() throws Exception {
        File txt = file("notes.txt", "first");
        TextEditorActivity a = open(TextEditorActivity.class, txt);
        EditText edit = (EditText) a.findViewById(R.id.edit_view_file);
        // trim ignores any whitespace around the loaded text.
        assertEquals("first", edit.getText().toString().trim());
        edit.setText("second");
        // Pressing Back with changed text shows a confirm dialog, and its positive button writes
        // the new text. Settling lets the write finish before the file is reread.
        a.onBackPressed();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("second", new String(Files.readAllBytes(txt.toPath()), "UTF-8"));

        // A file too large to read unasked, left unread, is not overwritten by Save.
        File big = file("big.txt", "x".repeat(ViewerFactory.MAX_FILE_SIZE_TO_VIEW_TEXT + 1));
        // The file is one byte over MAX_FILE_SIZE_TO_VIEW_TEXT, so opening it first asks whether
        // to read it. The negative button leaves it unread, and Save must then leave all MAX+1
        // bytes on disk.
        TextEditorActivity b = open(TextEditorActivity.class, big);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        b.findViewById(R.id.btn_save).performClick();
        Host.settle();
        assertEquals(ViewerFactory.MAX_FILE_SIZE_TO_VIEW_TEXT + 1, big.length());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void imagesAndGifs() throws Exception {
        // NATIVE graphics mode makes Bitmap.compress write real PNG data, so the viewer decodes it
        // back to a bitmap 40 pixels wide.
        File png = new File(home, "a.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageViewerActivity a = open(ImageViewerActivity.class, png);
        // The viewer's content is the first child of fragment_host: an ImageView for the PNG here,
        // and a WebView for the GIF below.
        ImageView image = (ImageView) ((android.view.ViewGroup) a.findViewById(R.id.fragment_host)).getChildAt(0);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Only the six GIF header bytes are written; the check is just that the page given to the
        // WebView names the file.
        File gif = file("b.gif", "GIF89a");
        ImageViewerActivity g = open(ImageViewerActivity.class, gif);
        WebView web = (WebView) ((android.view.ViewGroup) g.findViewById(R.id.fragment_host)).getChildAt(0);
        assertTrue(data(web).contains("b.gif"));
    }

    @Test
    public void htmlPageIsLoaded() throws Exception {
        File page = file("index.html", "<html><body>Hi</body></html>");
        WebViewerActivity a = open(WebViewerActivity.class, page);
        WebView web = (WebView) ((android.view.ViewGroup) a.findViewById(R.id.fragment_host)).getChildAt(0);
        // Either a URL load that names the file or HTML data containing the body text passes.
        String shown = shadowOf(web).getLastLoadedUrl() != null ? shadowOf(web).getLastLoadedUrl() : data(web);
        assertTrue(shown, shown.contains("index.html") || shown.contains("Hi"));
    }

    @Test
    public void sqliteTablesAndRows() throws Exception {
        File db = new File(home, "shop.db");
        // Builds a real SQLite file with one table, fruit, holding the single row apple.
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
        sql.execSQL("CREATE TABLE fruit (name TEXT)");
        sql.execSQL("INSERT INTO fruit VALUES ('apple')");
        sql.close();
        SqliteViewerActivity a = open(SqliteViewerActivity.class, db);
        ListView tables = (ListView) a.findViewById(R.id.list_sql_tables);
        assertTrue(tables.getAdapter().getCount() >= 1);
        int fruit = -1;
        for (int i = 0; i < tables.getAdapter().getCount(); i++)
            if (((com.mivavan.explorer.ui.view.music.sql.Table) tables.getAdapter().getItem(i)).getName().equals("fruit")) fruit = i;
        // Clicking the table's row renders its rows as HTML in web_sql_table.
        shadowOf(tables).performItemClick(fruit);
        Host.settle();
        String rows = data((WebView) a.findViewById(R.id.web_sql_table));
        assertTrue(rows, rows.contains("apple"));
    }

    @Test
    public void tiffPagesAreDecoded() throws Exception {
        File tif = new File(home, "scan.tif");
        java.awt.image.BufferedImage page = new java.awt.image.BufferedImage(20, 10, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // ImageIO.write returns false when no TIFF writer is available, so the assertion makes
        // sure the file was written before the viewer opens it.
        assertTrue(javax.imageio.ImageIO.write(page, "tiff", tif));
        TiffViewerActivity a = open(TiffViewerActivity.class, tif);
        android.view.ViewGroup holder = (android.view.ViewGroup) a.findViewById(R.id.layout_tiff_viewer_holder);
        // The page views sit two levels under the holder, and one written page must give exactly
        // one child.
        android.view.ViewGroup pages = (android.view.ViewGroup) ((android.view.ViewGroup) holder.getChildAt(0)).getChildAt(0);
        assertEquals(1, pages.getChildCount());
    }

    @Test
    public void disabledViewersSendTheFileToOtherApps() throws Exception {
        File txt = file("notes.txt", "x");
        Activity main = Host.start(com.mivavan.explorer.FileExplorer.class, new Intent(Intent.ACTION_MAIN));
        ViewerFactory.displayFile(main, new FileEntry(txt.getPath()));
        // While the editor is enabled, displayFile sends the text file to TextEditorActivity by
        // class name.
        assertEquals(TextEditorActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once the editor component is disabled, the same call sends an implicit ACTION_VIEW
        // intent with no component, so another app has to handle it.
        ComponentUtil.disableComponent(RuntimeEnvironment.getApplication(), TextEditorActivity.class);
        ViewerFactory.displayFile(main, new FileEntry(txt.getPath()));
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(null, sent.getComponent());

        // Tapped in the list, it goes to the other apps too, not to the main pane's viewer.
        Host.installViewer("text/plain", "file");
        ((com.mivavan.explorer.ui.fragment.ExplorerRetainFragment) ((android.support.v4.app.FragmentActivity) main)
                .getSupportFragmentManager().findFragmentByTag("ExplorerRetainFragment")).load(new FileEntry(txt.getPath()));
        // The entry is loaded through the retain fragment, found by its tag. After settling, the
        // next started intent must be the same implicit view intent.
        Host.settle();
        sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals(null, sent.getComponent());
    }
}
