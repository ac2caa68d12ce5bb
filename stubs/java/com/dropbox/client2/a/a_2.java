// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: DropboxException.
package com.dropbox.client2.a;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
