// Stand-in for Google Mobile Ads (an ad service cannot be had here), under the names the app calls: AdListener.
package com.google.android.gms.ads;

public class a_2 {
    public void onAdLoaded() {
    }
}
