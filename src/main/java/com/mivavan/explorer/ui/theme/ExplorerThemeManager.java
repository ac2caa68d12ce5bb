/*
 * Provides one shared theme manager for the explorer, built on the common ThemeManager from
 * resource action and category strings, the application context and "default.xml".
 * initializeInstance always releases and replaces any existing instance, getInstance(Context)
 * creates one only when none exists, and getInstance() just returns the current one, which is null
 * until either has run. The class lock guards creation and replacement.
 */
package com.mivavan.explorer.ui.theme;

import android.content.Context;

import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.model.CustomizedTheme;
import com.mivavan.explorer.R;

public class ExplorerThemeManager extends ThemeManager {
	private static ExplorerThemeManager mInstance = null;

	public static void initializeInstance(Context context) {
		synchronized (ExplorerThemeManager.class) {
			if (mInstance != null) {
				mInstance.release();
				mInstance = null;
			}
			String action = context.getString(R.string.theme_action);
			String category = context.getString(R.string.theme_category);
			mInstance = new ExplorerThemeManager(context, action, category);
		}
	}

	public static ExplorerThemeManager getInstance(Context context) {
		synchronized (ExplorerThemeManager.class) {
			if (mInstance == null) {
				String action = context.getString(R.string.theme_action);
				String category = context.getString(R.string.theme_category);
				mInstance = new ExplorerThemeManager(context, action, category);
			}
		}
		return mInstance;
	}

	public static ExplorerThemeManager getInstance() {
		return mInstance;
	}

	private ExplorerThemeManager(Context context, String action, String category) {
		// The application context is passed up so the long-lived singleton does not hold the
		// caller's context.
		super(context.getApplicationContext(), action, category, true, "default.xml");
	}

	public ExplorerTheme getChosenTheme() {
		return (ExplorerTheme) getChosenTheme(ExplorerTheme.class, true);
	}

	@Override
	public CustomizedTheme loadChosenTheme(Class<? extends CustomizedTheme> clazz) {
		// mThemeList caches at most one loaded theme per theme class.
		CustomizedTheme chosenTheme = mThemeList.get(clazz);

		// When the inherited needReload flag is set, the cached theme is dropped so the block
		// below builds and loads a fresh one.
		if (needReload && chosenTheme != null) {
			chosenTheme = null;
			mThemeList.remove(clazz);
		}

		// Only ExplorerTheme is built here, so any other class missing from the cache yields null;
		// a failed load also yields null and leaves nothing cached.
		if (chosenTheme == null && ExplorerTheme.class.equals(clazz)) {
			try {
				chosenTheme = new ExplorerTheme(this);
				chosenTheme.load();
				mThemeList.put(clazz, chosenTheme);
			} catch (Exception e) {
				chosenTheme = null;
				e.printStackTrace();
			}
		}
		return chosenTheme;
	};
}
