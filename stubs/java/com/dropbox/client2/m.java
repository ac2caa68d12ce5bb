// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: DropboxAPI.ThumbFormat.
package com.dropbox.client2;

public enum m {
    PNG, JPEG
}
