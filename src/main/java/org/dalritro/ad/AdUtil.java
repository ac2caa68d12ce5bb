/*
 * Static facade over one lazily created AdmobHelperInf, loaded by reflection from a fixed class
 * name; each ad call catches any Throwable, so a missing or failing helper yields false, null or
 * no effect. It also keeps integer counters in preferences. displayInterstitial can return true
 * only after initInterstitial has set the shared flag.
 */
package org.dalritro.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.mivavan.about.R;
import com.mivavan.explorer.core.util.PrefUtils;

import java.util.ArrayList;

public class AdUtil {
	/**
	 * Set by init, which getAdApps, hasAd, setup and initInterstitial trigger; destroy, pause and
	 * resume act only once it exists.
	 */
	private static AdmobHelperInf ad = null;
	private static boolean showInterstitial = false;

	public static void destroy() {
		try {
			if (ad != null) {
				ad.onDestroy();
			}
		} catch (Throwable e) {
		}
	}

	public static final boolean displayInterstitial() {
		try {
			if (showInterstitial) {
				// A set flag with a null helper throws NullPointerException here, which is caught
				// and yields false.
				return ad.displayInterstitial();
			}
		} catch (Throwable e) {
		}
		return false;
	}

	public static void enableInAppPurchaseAd(Context context, InAppPurchaseCallback iapCallback) {
		try {
			ad.enableInAppPurchaseAd(context, iapCallback);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static ArrayList getAdApps(Context c) {
		try {
			if (ad == null) {
				init();
			}
			if (ad != null) {
				return ad.getAdApps(c);
			}
		} catch (Throwable e) {
		}
		return null;
	}

	public static final int getPoint(Context context, String key) {
		return PrefUtils.getIntPreference(context, key, 0);
	}

	public static boolean hasAd() {
		try {
			if (ad == null) {
				init();
			}
			if (ad != null) {
				return ad.hasAds();
			}
		} catch (Throwable e) {
		}
		return false;
	}

	public static final void increasePoint(Context context, String key) {
		increasePoint(context, key, 1);
	}

	/**
	 * A missing key counts as 0, so the first one-step increase stores 1.
	 */
	public static final void increasePoint(Context context, String key, int add) {
		int point = PrefUtils.getIntPreference(context, key, 0) + add;
		PrefUtils.setIntPreference(context, key, point);
	}

	private static void init() {
		try {
			if (ad == null) {
				// Any failure here is caught and leaves ad null.
				ad = (AdmobHelperInf) Class.forName("com.mivavan.ad.AdmobHelper").newInstance();
			}
		} catch (IllegalAccessException | InstantiationException
				| ClassNotFoundException e) {
		} catch (Throwable e) {
		}
	}

	public static final void initInterstitial(Activity act, String res, int percent) {
		try {
			// With percent 30 the flag comes out true about 30% of the time and is kept for
			// displayInterstitial.
			showInterstitial = rand(percent);
			if (showInterstitial) {
				init();
				ad.initInterstitial(act, res);
			}
		} catch (Throwable e) {
		}
	}

	public static void pause() {
		try {
			if (ad != null) {
				ad.onPause();
			}
		} catch (Throwable e) {
		}
	}

	public static final boolean rand(int percent) {
		if (percent >= 100) {
			return true;
		}
		// a falls in [0,100): percent 25 passes when a is below 25, and percent 0 or less never
		// passes.
		double a = Math.random() * 100.0;
		if (a < percent) {
			return true;
		}

		return false;
	}

	public static void remove(Activity act, int id) {
		View view = act.findViewById(id);
		if (view != null) {
			destroy();
			view.setVisibility(View.GONE);
		}
	}

	public static final void resetPoint(Context context, String key) {
		PrefUtils.setIntPreference(context, key, 0);
	}

	public static void resume() {

		try {
			if (ad != null) {
				ad.onResume();
			}
		} catch (Throwable e) {
		}

	}

	public static void setup(Activity act, int res) {
		setup(act, (ViewGroup) act.findViewById(res), true);
	}

	public static void setup(Activity act, ViewGroup view, boolean banner) {
		try {
			if (ad == null) {
				init();
			}
			if (ad != null) {
				String res = act.getString(R.string.ad_id);
				ad.setup(act, view, res, banner);
			}
		} catch (Throwable e) {
		}

	}
}
