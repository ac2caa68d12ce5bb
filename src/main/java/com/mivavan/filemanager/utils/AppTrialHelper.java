/*
 * Supplies trial rules to the trial helper view through one lazily created instance. The app
 * counts as a trial while ads are on, and only a trial can expire, as judged by the licence
 * checks. The go-pro view is never forced, and getProPackage returns a fixed package name.
 */
package com.mivavan.filemanager.utils;

import android.content.Context;

import com.mivavan.common.trialhelper.TrialHelperView;

import org.dalritro.ad.AdUtil;

public class AppTrialHelper implements TrialHelperView.TrialHelper {
	private static AppTrialHelper instance;

	public static AppTrialHelper getInstance() {
		if (instance == null) {
			instance = new AppTrialHelper();
		}
		return instance;
	}

	private AppTrialHelper() {
	}

	@Override
	public boolean alwaysShowGoProView() {
		return false;
	}

	@Override
	public boolean isTrial() {
		return AdUtil.hasAd();
	}

	@Override
	public boolean isExpire(Context context) {
		// A non-trial build never expires, so the licence is consulted only in trial mode.
		if (isTrial()) {
			return LicenceUtil.isExpire(context);
		} else {
			return false;
		}
	}

	@Override
	public long timeRemain(Context context) {
		return LicenceUtil.timeRemain(context);
	}

	@Override
	public String getProPackage() {
		return "com.mivavan.explorerpro2";
	}

}
