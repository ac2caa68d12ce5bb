// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: DropboxAPI, the client of one signed-in session.
package com.dropbox.client2;

public class a_2 {
    private final com.dropbox.client2.android.a_2 mSession;

    public a_2(com.dropbox.client2.android.a_2 session) {
        mSession = session;
    }

    public com.dropbox.client2.android.a_2 getSession() {
        return mSession;
    }
}
