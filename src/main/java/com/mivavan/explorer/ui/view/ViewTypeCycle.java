/*
 * Cycles through a fixed list of view style codes and a fixed list of sort codes, wrapping at the
 * end of each, and reports style changes to analytics after a delay. getName gives each style code
 * its display name.
 */
package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.os.Handler;

import com.mivavan.explorer.Analytics;
import com.mivavan.explorer.R;

public class ViewTypeCycle {

	private static Handler HANDLER = new Handler();
	private int[] styles = {
			201, 202, 203, 204, 205, 207, 206,
	};

	private int[] sorts = {
			101, 103, 104, 102, };

	private int currentStyle = 0;
	private int currentSort = 0;

	public ViewTypeCycle(Context context) {
		// The initializer list is always replaced here; when the should_display_dialog resource is
		// false, style 206 is left out of the cycle.
		if (context.getResources().getBoolean(R.bool.should_display_dialog)) {
			styles = new int[]{
					201, 202, 203, 204, 205, 207, 206,
			};
		} else {
			styles = new int[]{
					201, 202, 203, 204, 205, 207,
			};
		}
	}

	public static String getName(int nextViewStyle) {
		String name = "";
		switch (nextViewStyle) {
			case 201:
				name = "SIMPLE LIST";
				break;
			case 202:
				name = "DETAIL LIST";
				break;
			case 203:
				name = "COMPACT LIST";
				break;
			case 204:
				name = "ICON GRID";
				break;
			case 205:
				name = "THUMBNAIL GRID";
				break;
			case 206:
				name = "CARD TILES";
				break;
			case 207:
				name = "CARD GRID";
				break;
		}
		return name;
	}

	public static void postViewChangedAnalytics(Context context, final int nextViewStyle) {
		if (Analytics.shouldTrack(context)) {
			// The shared static handler drops any pending report first, so several changes within
			// 5000 ms send only the last style; exceptions from sending are swallowed.
			HANDLER.removeCallbacksAndMessages(null);
			HANDLER.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						Analytics.sendAnalyticsWithoutChecking("UI", "View style changed to: "
								+ getName(nextViewStyle));
					} catch (Exception e) {

					}
				}
			}, 5000);
		}
	}

	public int currentSort() {
		return sorts[currentSort];
	}

	public int currentStyle() {
		return styles[currentStyle];
	}

	public void setStyle(int style, int sort) {
		// A style or sort not found in its array leaves that index unchanged.
		for (int i = 0; i < styles.length; i++) {
			if (styles[i] == style) {
				currentStyle = i;
				break;
			}
		}

		for (int i = 0; i < sorts.length; i++) {
			if (sorts[i] == sort) {
				currentSort = i;
				break;
			}
		}
	}

	public int switchSort() {
		// Wraps to the first entry: from index 3 of the four sorts, 4 is not below the length, so
		// the index resets to 0 and 101 is returned.
		currentSort++;
		if (currentSort >= sorts.length)
			currentSort = 0;

		return sorts[currentSort];
	}

	public int switchView() {
		currentStyle++;
		if (currentStyle >= styles.length)
			currentStyle = 0;

		return styles[currentStyle];
	}
}
