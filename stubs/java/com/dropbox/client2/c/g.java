// Stand-in for the Dropbox Android SDK 1.x (not served by any registry), under the names the app
// calls: AccessTokenPair, the key and secret of a signed-in account.
package com.dropbox.client2.c;

public class g {
    public final String a;
    public final String b;

    public g(String key, String secret) {
        a = key;
        b = secret;
    }
}
