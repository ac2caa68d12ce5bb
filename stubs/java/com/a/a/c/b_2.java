// Stand-in for the Box.net Android library (API v1; not served by any registry), under the names
// the app calls: FileUploadListener.
package com.a.a.c;

public class b_2 {
    public void onProgress(long bytes) {
    }
}
