// Stand-in for the Microsoft Live SDK for Android (Live Connect; not served by any registry), under
// the names the app calls: LiveAuthClient. The sign-in is a stand-in too: login signs in at once to the first account
// folder of the local service (see LiveConnectClient), made when there is none; a refresh token
// names its account folder.
package com.c.a;

import android.app.Activity;
import android.content.Context;

import java.io.File;

public class ag {
    public ag(Context context, String clientId) {
    }

    /** initialize with a refresh token, answering before it returns */
    public void a(Iterable<String> scopes, ap listener, String refreshToken) {
        if (refreshToken != null && new File(aq.serviceRoot(), refreshToken).isDirectory())
            listener.onAuthComplete(bk.CONNECTED, new bb(refreshToken), null);
        else
            listener.onAuthError(new ao("The refresh token is not valid"), null);
    }

    /** login */
    public void a(Activity activity, Iterable<String> scopes, ap listener) {
        File root = aq.serviceRoot();
        String[] accounts = root.list();
        String account = accounts != null && accounts.length > 0 ? accounts[0] : "user";
        new File(root, account).mkdirs();
        listener.onAuthComplete(bk.CONNECTED, new bb(account), null);
    }
}
