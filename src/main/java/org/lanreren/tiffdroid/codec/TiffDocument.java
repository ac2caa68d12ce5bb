/*
 * Wraps one natively opened TIFF file by its handle. The page count comes from the native decoder,
 * and pages are built on first request and cached in an array sized to that count. Recycle
 * releases the cached pages first and then closes the handle. It nulls the array and sets the
 * handle to -1, so a second call, such as the one from finalization, does nothing more.
 */
package org.lanreren.tiffdroid.codec;

import com.tiffdecoder.TiffJniDecoder;

import org.lanreren.core.codec.CodecDocument;
import org.lanreren.core.codec.CodecPage;

/**
 * Wrapper for Tiff libary.
 *
 */
public class TiffDocument implements CodecDocument {
    /**
     * Handle of the native Tiff document.
     */
    public long dochandle;

    TiffPage[] mPages;

    private TiffDocument(long _dochandle) {
    	dochandle = _dochandle;
    	
    	// The count is read once here, so getPage accepts page numbers from 0 to count-1 only and
    	// throws outside that range.
    	int pc = getPageCount();
        mPages = new TiffPage[pc];
        for (int i = 0; i < pc; i++) {
            mPages[i] = null;
        }
    }

    @Override
    public CodecPage getPage(int pageNumber) {
        // Each page is built once and then shared, so repeated requests for a page return the same
        // object.
        if (mPages[pageNumber] == null) {
            mPages[pageNumber] = TiffPage.createPage(dochandle, pageNumber);
        }
        return mPages[pageNumber];
    }

    @Override
    public int getPageCount() {
        // Each call asks the native decoder again rather than reading the cached array's length.
        return TiffJniDecoder.nativeTiffGetPages(dochandle);
    }

    @Override
    protected void finalize() throws Throwable {
        recycle();
        super.finalize();
    }

    @Override
    public void recycle() {
        if (mPages != null) {
            for (CodecPage cp : mPages) {
                if (cp != null) {
                    cp.recycle();
                }
            }
            mPages = null;
        }

        // -1 marks a closed handle; any value of zero or above is treated as open.
        if (dochandle >= 0) {
        	TiffJniDecoder.nativeTiffClose(dochandle);
            dochandle = -1;
        }
    }

    /**
     * Open a document
     *
     * @param fileName    The fileName of the document to open.
     * @param contentType Unused.
     */
    public static CodecDocument openDocument(String fileName, String contentType) {
        return new TiffDocument(TiffJniDecoder.nativeTiffOpen(fileName));
    }
}
