// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: DropboxServerException; b is the HTTP status (304: the folder hash has not changed).
package com.dropbox.client2.a;

public class h extends a_2 {
    public final int b;

    public h(int status, String message) {
        super(message);
        b = status;
    }
}
