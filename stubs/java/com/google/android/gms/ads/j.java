// Stand-in for Google Mobile Ads (an ad service cannot be had here), under the names the app calls: InterstitialAd. Loading
// makes it ready; showing opens a plain dialog that says it is an ad.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

public class j {
    private final Context mContext;
    private a mListener;
    private boolean mLoaded;

    public j(Context context) {
        mContext = context;
    }

    /** setAdUnitId */
    public void a(String adUnitId) {
    }

    /** setAdListener */
    public void a(a listener) {
        mListener = listener;
    }

    /** setPlayStorePurchaseParams */
    public void a(com.google.android.gms.ads.purchase.d listener, String publicKey) {
    }

    /** loadAd */
    public void a(d_2 request) {
        mLoaded = true;
        if (mListener != null)
            mListener.onAdLoaded();
    }

    /** isLoaded */
    public boolean a() {
        return mLoaded;
    }

    /** show */
    public void b() {
        new AlertDialog.Builder(mContext).setMessage("Ad").show();
    }
}
