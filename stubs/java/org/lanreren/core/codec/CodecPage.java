// Stand-in for the document-view library the TIFF viewer is built on (VuDroid, renamed; not
// served by any registry), under the names the app calls.
package org.lanreren.core.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

public interface CodecPage {
    int getWidth();

    int getHeight();

    /** @param pageSliceBounds the part of the page to draw, in fractions of its size */
    Bitmap renderBitmap(int width, int height, RectF pageSliceBounds);

    void waitForDecode();

    boolean isDecoding();

    void recycle();
}
