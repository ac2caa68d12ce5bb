// Stand-in for the document-view library the TIFF viewer is built on (VuDroid, renamed; not
// served by any registry), under the names the app calls.
package org.lanreren.core.codec;

import android.content.ContentResolver;

public interface CodecContext {
    CodecDocument openDocument(String fileName);

    void setContentResolver(ContentResolver contentResolver);

    void recycle();
}
