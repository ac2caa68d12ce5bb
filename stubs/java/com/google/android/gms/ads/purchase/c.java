// Stand-in for Google Mobile Ads (an ad service cannot be had here), under the names the app calls: InAppPurchaseResult.
package com.google.android.gms.ads.purchase;

import android.content.Intent;

public interface c {
    /** getProductId */
    String a();

    /** getPurchaseData */
    Intent b();

    /** getResultCode */
    int c();

    /** finishPurchase */
    void d();
}
