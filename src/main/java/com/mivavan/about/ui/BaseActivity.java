/*
 * Base activity that applies the saved locale before creation, reports each screen to analytics on
 * start, and forwards pause, resume and destroy to AdUtil when a banner is enabled. Subclasses
 * turn ads on by overriding the protected hooks, which all default to off or null. Ads are
 * attached when setContentView(int) runs, so the layout must already contain the ad container.
 */
package com.mivavan.about.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.mivavan.about.R;
import com.mivavan.analytics.Analytics;
import com.mivavan.util.LocaleUtil;

import org.dalritro.ad.AdUtil;
import org.dalritro.ad.InAppPurchaseCallback;

public class BaseActivity extends AppCompatActivity {

	/**
	 * Does nothing unless interstitials are enabled and getInterstitialAdId() returns a non-empty
	 * id.
	 */
	private void initInterstitialAd(String adUnitId) {
		if (isShowInterstitialAd() && !TextUtils.isEmpty(getInterstitialAdId())) {
			AdUtil.initInterstitial(this, adUnitId, 100);
		}
	}
	
	private InAppPurchaseCallback getInAppPurchaseCallback() {
		return null;
	}

	protected String getInterstitialAdId() {
		return null;
	}

	protected boolean hasInAppPurchaseAd() {
		return false;
	}

	protected boolean isShowBannerAd() {
		return false;
	}

	protected boolean isShowInterstitialAd() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the locale is in place before the activity's own setup.
        LocaleUtil.setLocale(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isShowBannerAd()) {
			AdUtil.destroy();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (isShowBannerAd()) {
			AdUtil.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isShowBannerAd()) {
			AdUtil.resume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.sendScreen(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Done here rather than in onCreate because R.id.ad_container only exists once the layout
		// is inflated; only the int overload of setContentView triggers this.
		if (isShowBannerAd()) {
            AdUtil.setup(this, R.id.ad_container);
		}
		if (isShowInterstitialAd()) {
			initInterstitialAd(getInterstitialAdId());
			if (hasInAppPurchaseAd()) {
				AdUtil.enableInAppPurchaseAd(this, getInAppPurchaseCallback());
			}
		}
	}
	
	

}
