package org.dalritro.ad;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * setup and onDestroy do nothing, yet hasAds still returns true.
 */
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

}
