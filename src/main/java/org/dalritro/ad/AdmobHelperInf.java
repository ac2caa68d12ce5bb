/*
 * Contract for the ad helper that AdUtil drives: banner and interstitial setup and display,
 * lifecycle forwarding, an in-app purchase hook, a Play Services check and a raw list from
 * getAdApps.
 */
package org.dalritro.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.ArrayList;

public interface AdmobHelperInf {

	public boolean displayInterstitial();

	public void enableInAppPurchaseAd(Context context, InAppPurchaseCallback iapCallback);

	public ArrayList getAdApps(Context c) ;

	public boolean hasAds();

	public void initInterstitial(Activity act, String res);

	public boolean isGooglePlayServiceAvail();

	public void onDestroy();

	public void onPause();

	public void onResume();

	public void setup(Activity act, ViewGroup view, String res, boolean banner);

}
