// Stand-in for Google Mobile Ads (an ad service cannot be had here), under the names the app calls: AdListener (the name the
// cross-promotion helper's SDK build uses).
package com.google.android.gms.ads;

public class a {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
