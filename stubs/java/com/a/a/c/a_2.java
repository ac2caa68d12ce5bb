// Stand-in for the Box.net Android library (API v1; not served by any registry), under the names
// the app calls: FileDownloadListener.
package com.a.a.c;

public abstract class a_2 {
    public abstract void onProgress(long bytes);
}
