// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: DropboxUnlinkedException, for a session that is not signed in.
package com.dropbox.client2.a;

public class j extends a_2 {
    public j(String message) {
        super(message);
    }
}
