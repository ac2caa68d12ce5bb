// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: AndroidAuthSession. The sign-in is a stand-in too: starting it signs in at once to the first
// account folder of the local service (see DropboxAPI), so the app's own sign-in screen finishes.
package com.dropbox.client2.android;

import android.content.Context;

import java.io.File;

public class a_2 {
    private final com.dropbox.client2.c.h mAppKey;
    private com.dropbox.client2.c.g mToken;
    private boolean mStarted;

    public a_2(com.dropbox.client2.c.h appKey, com.dropbox.client2.c.j accessType) {
        mAppKey = appKey;
    }

    public a_2(com.dropbox.client2.c.h appKey, com.dropbox.client2.c.j accessType, com.dropbox.client2.c.g token) {
        this(appKey, accessType);
        mToken = token;
    }

    /** startAuthentication */
    public void a(Context context) {
        mStarted = true;
    }

    /** authenticationSuccessful */
    public boolean a() {
        return mStarted;
    }

    /** finishAuthentication: takes the first account folder, made when there is none. */
    public void b() {
        if (!mStarted)
            throw new IllegalStateException("Authentication was not started");
        File root = com.dropbox.client2.a_2.serviceRoot();
        String[] accounts = root.list();
        String account = accounts != null && accounts.length > 0 ? accounts[0] : "user";
        new File(root, account).mkdirs();
        mToken = new com.dropbox.client2.c.g(account, mAppKey.a);
    }

    /** getAccessTokenPair */
    public com.dropbox.client2.c.g d() {
        return mToken;
    }
}
