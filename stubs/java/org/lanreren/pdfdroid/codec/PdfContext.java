// Stand-in for the document-view library the TIFF viewer is built on (VuDroid, renamed; not
// served by any registry), under the names the app calls. The PDF decoder is a native library of a
// plug-in that cannot be had here, so opening one fails as on a device without the plug-in.
package org.lanreren.pdfdroid.codec;

import android.content.ContentResolver;
import android.content.Context;

import org.lanreren.core.codec.CodecContext;
import org.lanreren.core.codec.CodecDocument;

public class PdfContext implements CodecContext {
    public PdfContext(Context context) {
        throw new UnsatisfiedLinkError("The PDF library is not installed");
    }

    @Override
    public CodecDocument openDocument(String fileName) {
        return null;
    }

    @Override
    public void setContentResolver(ContentResolver contentResolver) {
    }

    @Override
    public void recycle() {
    }
}
