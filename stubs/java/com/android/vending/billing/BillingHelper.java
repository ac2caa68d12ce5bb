// Stand-in for Google Play in-app billing (a billing service cannot be had here), under the names
// the app calls. It answers as the store would for a user who has bought nothing: the connection
// works, a purchase never completes and every check says "not purchased".
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class BillingHelper {
    /** The products this user owns: none. */
    private static final Set<String> PURCHASED = new HashSet<String>();

    private boolean mConnected;

    public BillingHelper(Activity activity) {
    }

    public void connect() {
        mConnected = true;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** Opens no purchase flow: the store sells nothing here. */
    public void buy(String sku, Activity activity, int requestCode) {
    }

    public boolean processPurchaseResult(Intent data) {
        return false;
    }

    public void release() {
        mConnected = false;
    }

    /** Asks the store again what the user owns. */
    public static void recheckPurchase(Context context, String sku) {
    }

    public static boolean isAwesome(Context context, String sku) {
        return PURCHASED.contains(sku);
    }
}
