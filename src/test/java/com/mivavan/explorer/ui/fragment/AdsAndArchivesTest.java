package com.mivavan.explorer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdView;
import com.mivavan.explorer.Host;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The free mode's banner, and archives browsed like folders, with file properties. */
public class AdsAndArchivesTest extends ExplorerTestBase {

    @SuppressWarnings("unchecked")
    private static Set<String> purchases() throws Exception {
        Field f = com.android.vending.billing.BillingHelper.class.getDeclaredField("PURCHASED");
        f.setAccessible(true);
        return (Set<String>) f.get(null);
    }

    @After
    public void unpaid() throws Exception {
        purchases().clear();
    }

    @Test
    public void freeModeShowsTheBannerAndPaidDoesNot() throws Exception {
        start();
        assertNotNull(explorer().getView().findViewById(R.id.adView));
        assertTrue(explorer().getView().findViewById(R.id.adView) instanceof AdView);

        purchases().add("fe_full_feature");
        start();
        assertNull(explorer().getView().findViewById(R.id.adView));
    }

    @Test
    public void zipAndGzArchivesListTheirFiles() throws Exception {
        File zip = new File(home, "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("inner/readme.txt"));
            out.write("hello".getBytes());
            out.closeEntry();
        }
        File gz = new File(home, "note.txt.gz");
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            out.write("zipped".getBytes());
        }
        start();
        retainer().load(entry(zip));
        Host.settle();
        // A zip lists its files flat, each under its full name.
        assertEquals("[inner/readme.txt]", listed().toString());

        retainer().load(entry(gz));
        Host.settle();
        assertEquals("[note.txt]", listed().toString());
    }

    @Test
    public void propertiesShowNameAndSize() throws Exception {
        File a = file("a.txt", "12345");
        start();
        executor().doAction(ACTION.PROPERTIES, entry(a));
        Host.settle();
        android.widget.ListView rows = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            all.append(((android.widget.TextView) row.findViewById(R.id.text_properties_value)).getText()).append('|');
        }
        assertTrue(all.toString(), all.toString().contains("a.txt") && all.toString().contains("5"));
    }

    @Test
    public void imageThumbnailsAndIcons() throws Exception {
        File png = new File(home, "p.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        start();
        assertNotNull(entry(png).getThumb(activity));
        assertTrue(entry(home).getIconResId() != entry(png).getIconResId());
    }
}
