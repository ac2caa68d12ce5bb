// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: Session.AccessType.
package com.dropbox.client2.c;

public enum j {
    DROPBOX, APP_FOLDER
}
