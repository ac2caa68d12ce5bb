// Stand-in for the document-view library the TIFF viewer is built on (VuDroid, renamed; not
// served by any registry), under the names the app calls.
package org.lanreren.core;

import android.net.Uri;
import android.view.View;

import org.lanreren.core.codec.CodecContext;
import org.lanreren.core.codec.CodecDocument;

import java.io.IOException;

/**
 * Opens a document through its codec and gives its pages to the document view.
 */
public class DecodeServiceBase {
    private final CodecContext mContext;
    private CodecDocument mDocument;
    private View mContainer;

    public DecodeServiceBase(CodecContext context) {
        mContext = context;
    }

    public void open(Uri uri) throws IOException {
        mDocument = mContext.openDocument(uri.getPath());
        if (mDocument == null || mDocument.getPageCount() <= 0)
            throw new IOException("Cannot open " + uri);
    }

    public void setContainerView(View container) {
        mContainer = container;
    }

    public CodecDocument getDocument() {
        return mDocument;
    }

    public void recycle() {
        if (mDocument != null)
            mDocument.recycle();
        mContext.recycle();
    }
}
