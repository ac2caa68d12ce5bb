/*
 * Extends the client class a_2 with a settable uid string; DropboxConnection sets it from the
 * token, and getThumb uses it as part of its cache key.
 */
package com.mivavan.explorer.core.fs.cloud.dropbox;

import com.dropbox.client2.a_2;

public class AndroidDropboxAPI extends a_2 {

    String uid;

    public AndroidDropboxAPI(com.dropbox.client2.android.a_2 session) {
        super(session);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
