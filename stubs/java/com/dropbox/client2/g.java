// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: DropboxAPI.DropboxLink, a URL with its expiry.
package com.dropbox.client2;

import java.util.Date;

public class g {
    public final String a;
    public final Date b;

    public g(String url, Date expires) {
        a = url;
        b = expires;
    }
}
