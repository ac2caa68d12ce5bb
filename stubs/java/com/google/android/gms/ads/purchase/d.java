// Stand-in for Google Mobile Ads (an ad service cannot be had here), under the names the app calls: PlayStorePurchaseListener.
package com.google.android.gms.ads.purchase;

public interface d {
    boolean isValidPurchase(String productId);

    void onInAppPurchaseFinished(c result);
}
