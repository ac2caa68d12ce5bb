// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: p, the name ProgressListener is also called by.
package com.dropbox.client2;

public abstract class p extends ProgressListener {
}
