/*
 * Keeps one process-wide map from account token strings to AndroidDropboxAPI clients, so every
 * entry, playable and factory call for the same token shares one client. Callers reach the map
 * through the lazily created singleton and then call getApi.
 */
package com.mivavan.explorer.core.fs.cloud.dropbox;

import com.dropbox.client2.android.a_2;
import com.dropbox.client2.c.g;
import com.dropbox.client2.c.h;
import com.dropbox.client2.c.j;

import java.util.HashMap;

public class DropboxConnection {
    public static final j ACCESS_TYPE = j.DROPBOX;
    private static DropboxConnection instance;
    private HashMap mApiHash;

    private DropboxConnection() {
        mApiHash = new HashMap();
    }

    public static h getAppKey() {
        return new h("YOUR_APP_KEY", "YOUR_APP_SECRET");
    }

    static DropboxConnection getInstance() {
        synchronized (DropboxConnection.class) {
            if (instance == null) {
                instance = new DropboxConnection();
            }
        }
        return instance;
    }

    AndroidDropboxAPI getApi(String token) {
        AndroidDropboxAPI api = null;
        try {
            api = (AndroidDropboxAPI) this.mApiHash.get(token);

            if (api == null) {
                // The token reads as uid+key+secret. If it is null or has fewer than three parts,
                // an exception is thrown inside the try, nothing is cached, and getApi returns
                // null.
                String[] parts = token.split("\\+");

                String uid = parts[0];
                String tokenKey = parts[1];
                String tokenSecret = parts[2];

                AndroidDropboxAPI api2 = new AndroidDropboxAPI(new a_2(getAppKey(), ACCESS_TYPE, new g(tokenKey, tokenSecret)));
                api2.setUid(uid);
                api = api2;
                mApiHash.put(token, api);
            }

        } catch (Exception ignored) {
        }
        return api;
    }

}
