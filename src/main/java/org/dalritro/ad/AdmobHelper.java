/*
 * Implements AdmobHelperInf with no ad behavior. Lifecycle and setup calls do nothing, hasAds
 * reports true, displayInterstitial and isGooglePlayServiceAvail report false, and getAdApps
 * returns null.
 */
package org.dalritro.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

public class AdmobHelper implements AdmobHelperInf {
	@Override
	public void onDestroy() {

	}

	@Override
	public void setup(Activity context, ViewGroup container, String adId, boolean isRequestAd) {

	}

	@Override
	public boolean hasAds() {
		return true;
	}

	@Override
	public boolean displayInterstitial() {
		return false;
	}

	@Override
	public void enableInAppPurchaseAd(Context context, InAppPurchaseCallback iapCallback) {

	}

	@Override
	public ArrayList getAdApps(Context c) {
		// Callers receive null rather than an empty list.
		return null;
	}

	@Override
	public void initInterstitial(Activity act, String res) {

	}

	@Override
	public boolean isGooglePlayServiceAvail() {
		return false;
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

}
