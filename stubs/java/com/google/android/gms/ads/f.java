// Stand-in for Google Mobile Ads (an ad service cannot be had here), under the names the app calls: AdRequest.Builder.
package com.google.android.gms.ads;

public class f {
    /** build */
    public d_2 a() {
        return new d_2();
    }
}
