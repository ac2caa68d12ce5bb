// Stand-in for Google Mobile Ads (an ad service cannot be had here), under the names the app calls: AdSize.
package com.google.android.gms.ads;

public class g {
    /** BANNER */
    public static final g a = new g();
}
