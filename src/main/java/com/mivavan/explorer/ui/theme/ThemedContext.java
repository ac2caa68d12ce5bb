/*
 * Pairs a context with an ExplorerTheme so views and panels can receive both in one argument;
 * getThemeManager returns the shared singleton, creating it from this context if none exists yet.
 */
package com.mivavan.explorer.ui.theme;

import android.content.Context;
import android.content.res.Resources;

public class ThemedContext {
	public Context mContext;
	public ExplorerTheme mTheme;

	public ThemedContext(Context context, ExplorerTheme theme) {
		mContext = context;
		mTheme = theme;
	}

	public Context getContext() {
		return mContext;
	}

	public ExplorerTheme getTheme() {
		return mTheme;
	}

	public Resources getResources() {
		return mContext.getResources();
	}

	public ExplorerThemeManager getThemeManager() {
		return ExplorerThemeManager.getInstance(mContext);
	}

}
