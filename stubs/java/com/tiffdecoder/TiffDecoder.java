// Stand-in for the native TIFF decoder of the TIFF viewer plug-in (not served by any registry),
// under the names the app calls: it decodes real TIFF files with the JDK's own TIFF reader.
package com.tiffdecoder;

public class TiffDecoder {
    /** Closes every open document. */
    public static void nativeTiffClose() {
        for (Long handle : new java.util.ArrayList<Long>(TiffJniDecoder.DOCS.keySet()))
            TiffJniDecoder.nativeTiffClose(handle);
    }
}
