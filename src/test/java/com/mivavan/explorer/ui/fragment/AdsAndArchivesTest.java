/*
 * Checks two behaviours of the explorer app under Robolectric. The first is the ad banners of free
 * mode and their absence once a purchase is recorded. The second is archive files that open as
 * folder listings, along with the properties dialog and image thumbnails. Paid mode is switched on
 * by reaching into the billing helper's static purchase set through reflection, and an @After hook
 * empties that set again. Archive tests build their inputs on the test storage, load or browse
 * them through the retainer and action executor fragments, settle the Host, then compare the names
 * the explorer pane lists.
 */
package com.mivavan.explorer.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.ads.AdView;
import com.mivavan.explorer.Host;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.activity.PrefActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The free mode's banners, and archives browsed like folders, with file properties. */
public class AdsAndArchivesTest extends ExplorerTestBase {

    /**
     * Reads the private static PURCHASED field of BillingHelper by reflection; get(null) works
     * because the field is static, and the set it returns is the field's own object, so adding to
     * it changes what the app sees.
     */
    @SuppressWarnings("unchecked")
    private static Set<String> purchases() throws Exception {
        Field f = com.android.vending.billing.BillingHelper.class.getDeclaredField("PURCHASED");
        f.setAccessible(true);
        return (Set<String>) f.get(null);
    }

    @After
    public void unpaid() throws Exception {
        // Empties the purchase set after each test, so a purchase added by one test cannot turn
        // off the banners for the next.
        purchases().clear();
    }

    @Test
    public void freeModeShowsTheBannerAndPaidDoesNot() throws Exception {
        start();
        assertNotNull(explorer().getView().findViewById(R.id.adView));
        assertTrue(explorer().getView().findViewById(R.id.adView) instanceof AdView);
        // The settings screen's banner comes through the ad helper AdUtil loads by name.
        android.view.ViewGroup settingsAd = (android.view.ViewGroup) Host.start(PrefActivity.class, new Intent()).findViewById(R.id.ad_container);
        assertTrue(settingsAd.getChildAt(0) instanceof AdView);
        assertEquals(android.view.View.VISIBLE, settingsAd.getChildAt(0).getVisibility());

        // After recording the product id as purchased, the activity and the settings screen are
        // started again so both are built in paid mode.
        purchases().add("fe_full_feature");
        start();
        assertNull(explorer().getView().findViewById(R.id.adView));
        settingsAd = (android.view.ViewGroup) Host.start(PrefActivity.class, new Intent()).findViewById(R.id.ad_container);
        assertEquals(0, settingsAd.getChildCount());
    }

    @Test
    public void zipGzRarAndApkArchivesListTheirFiles() throws Exception {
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

        File rar = new File(home, "pack.rar");
        Files.write(rar.toPath(), storedRar("readme.txt", "hello".getBytes()));
        retainer().load(entry(rar));
        Host.settle();
        assertEquals("[readme.txt]", listed().toString());

        // An APK opens through its Browse action.
        File apk = new File(home, "app.apk");
        // Renaming moves the zip itself, so the APK holds the same single entry and must list the
        // same flat name.
        zip.renameTo(apk);
        executor().doAction(ACTION.BROWSE, entry(apk));
        Host.settle();
        assertEquals("[inner/readme.txt]", listed().toString());
    }

    /** A RAR 4 archive holding one stored (uncompressed) file. */
    private static byte[] storedRar(String name, byte[] data) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Writes the seven fixed leading bytes that open the archive, before any block.
        out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        // A first block with an empty six-byte body; block() frames it to 13 bytes: 2 CRC, 5
        // header, 6 body.
        block(out, 0x73, 0, new byte[6]);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(data);
        // The file block body is 25 fixed bytes (4+4+1+4+4+1+1+2+4) plus the name; for readme.txt
        // that is 35, so its block declares 42. The name's char count sizes both the buffer and
        // its length field, so only names whose getBytes() length equals that count fit.
        java.nio.ByteBuffer file = java.nio.ByteBuffer.allocate(25 + name.length()).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // Packed and unpacked sizes are both data.length since the data is kept as is, followed by
        // the CRC32 of that data; the remaining constants are written as given.
        file.putInt(data.length).putInt(data.length).put((byte) 3).putInt((int) crc.getValue()).putInt(0x21000000)
                .put((byte) 20).put((byte) 0x30).putShort((short) name.length()).putInt(0x81a4).put(name.getBytes());
        block(out, 0x74, 0x8000, file.array());
        // The file's bytes follow its block directly, unchanged.
        out.write(data);
        // An empty closing block of 7 bytes ends the archive.
        block(out, 0x7b, 0x4000, new byte[0]);
        return out.toByteArray();
    }

    private static void block(java.io.ByteArrayOutputStream out, int type, int flags, byte[] body) {
        // The part after the CRC: 1 type byte, 2 flag bytes and 2 size bytes, then the body, all
        // little-endian.
        java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(5 + body.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The size field counts the whole block including the two CRC bytes written first, hence 7
        // plus the body length.
        head.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(head.array());
        // Only the low 16 bits of the CRC32 taken over type, flags, size and body are kept,
        // written low byte first.
        out.write((int) crc.getValue() & 0xff);
        out.write((int) (crc.getValue() >> 8) & 0xff);
        out.write(head.array(), 0, head.capacity());
    }

    @Test
    public void propertiesShowNameAndSize() throws Exception {
        File a = file("a.txt", "12345");
        start();
        executor().doAction(ACTION.PROPERTIES, entry(a));
        Host.settle();
        android.widget.ListView rows = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        StringBuilder all = new StringBuilder();
        // Each row view is built from the adapter directly, so values are read even for rows the
        // list has not laid out; they are joined with '|' so a failure message shows them all.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            android.view.View row = rows.getAdapter().getView(i, null, rows);
            all.append(((android.widget.TextView) row.findViewById(R.id.text_properties_value)).getText()).append('|');
        }
        assertTrue(all.toString(), all.toString().contains("a.txt") && all.toString().contains("5"));
    }

    @Test
    public void imageThumbnailsAndIcons() throws Exception {
        File png = png(new File(home, "p.png"), 64, 48);
        start();
        // A PNG must yield a thumbnail and an icon different from a folder's.
        assertNotNull(entry(png).getThumb(activity));
        assertTrue(entry(home).getIconResId() != entry(png).getIconResId());
    }
}
