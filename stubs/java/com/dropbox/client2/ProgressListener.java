// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: ProgressListener, told how many bytes of a transfer have gone (also called as p).
package com.dropbox.client2;

public abstract class ProgressListener {
    public abstract void onProgress(long bytes, long total);
}
