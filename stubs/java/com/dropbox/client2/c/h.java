// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: AppKeyPair, the app's own key and secret.
package com.dropbox.client2.c;

public class h {
    public final String a;
    public final String b;

    public h(String key, String secret) {
        a = key;
        b = secret;
    }
}
