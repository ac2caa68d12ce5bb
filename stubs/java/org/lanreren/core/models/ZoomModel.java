// Stand-in for the document-view library the TIFF viewer is built on (VuDroid, renamed; not
// served by any registry), under the names the app calls.
package org.lanreren.core.models;

public class ZoomModel {
    private final java.util.ArrayList<Object> mListeners = new java.util.ArrayList<Object>();

    public void addEventListener(Object listener) {
        mListeners.add(listener);
    }
}
