// Stand-in for the document-view library the TIFF viewer is built on (VuDroid, renamed; not
// served by any registry), under the names the app calls. The TIFF decoder here is Java, so there is no
// native library to load; the path the plug-in installed is only kept.
package org.lanreren.core;

public class TiffLibraryLoader {
    static String sPath;

    public static void load(String path) {
        sPath = path;
    }
}
