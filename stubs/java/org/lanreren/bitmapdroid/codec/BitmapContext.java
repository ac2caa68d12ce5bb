// Stand-in for the document-view library the TIFF viewer is built on (VuDroid, renamed; not
// served by any registry), under the names the app calls. Bitmaps (JPEG, BMP) are decoded by the platform.
package org.lanreren.bitmapdroid.codec;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;

import org.lanreren.core.codec.CodecContext;
import org.lanreren.core.codec.CodecDocument;
import org.lanreren.core.codec.CodecPage;

/**
 * Decodes the whole file with BitmapFactory when opened and serves it as a one-page document, or
 * null if decoding fails. Rendering scales the fractional slice onto a new ARGB bitmap; recycle
 * does nothing.
 */
public class BitmapContext implements CodecContext {
    @Override
    public CodecDocument openDocument(String fileName) {
        final Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        if (bitmap == null)
            return null;
        final CodecPage page = new CodecPage() {
            public int getWidth() {
                return bitmap.getWidth();
            }

            public int getHeight() {
                return bitmap.getHeight();
            }

            public Bitmap renderBitmap(int width, int height, RectF slice) {
                Rect src = new Rect((int) (slice.left * bitmap.getWidth()), (int) (slice.top * bitmap.getHeight()),
                        (int) (slice.right * bitmap.getWidth()), (int) (slice.bottom * bitmap.getHeight()));
                Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                new android.graphics.Canvas(out).drawBitmap(bitmap, src, new Rect(0, 0, width, height), null);
                return out;
            }

            public void waitForDecode() {
            }

            public boolean isDecoding() {
                return false;
            }

            public void recycle() {
            }
        };
        return new CodecDocument() {
            public CodecPage getPage(int pageNumber) {
                return page;
            }

            public int getPageCount() {
                return 1;
            }

            public void recycle() {
            }
        };
    }

    @Override
    public void setContentResolver(ContentResolver contentResolver) {
    }

    @Override
    public void recycle() {
    }
}
