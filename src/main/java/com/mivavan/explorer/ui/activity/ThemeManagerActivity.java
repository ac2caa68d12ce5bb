/*
 * Theme picker screen that reuses the store's theme manager activity with this app's theme
 * manager, an optional fullscreen window and a back button in the title bar. Choosing a theme
 * either prompts for the pro version, or saves the theme, refreshes the bookmark widget and closes
 * with a restart notice.
 */
package com.mivavan.explorer.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.mivavan.common.dialog.DialogUtil;
import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.model.ThemeInfo;
import com.mivavan.explorer.ExplorerApplication;
import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.ui.theme.ExplorerThemeManager;
import com.mivavan.explorer.ui.view.SimpleHomeView;
import com.mivavan.explorer.ui.widget.BookmarkWidget;
import com.mivavan.explorer.utils.AppUtils;

public class ThemeManagerActivity extends com.mivavan.store.ui.ThemeManagerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.theme_base_light);		
		// Window flags are applied before super.onCreate sets the content. The status bar is
		// hidden when the preference asks for it.
		if (ExplorerPreference.getInstance(this).hideStatusBar()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		
		SimpleHomeView homeView = new SimpleHomeView(this);
		homeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.action_bar_height)));
		homeView.setBackgroundResource(R.drawable.button_bg_light);
		homeView.setup(R.drawable.title_ic_theme, R.drawable.ab_back_dark);
		int padding = getResources().getDimensionPixelSize(R.dimen.one_dp) * 6;
		homeView.setPadding(padding, 0, padding, 0);
		
		homeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((ViewGroup)findViewById(R.id.layout_title_bar)).addView(homeView, 0);
	}
	
	@Override
	protected ThemeManager getThemeManager() {
		return ExplorerThemeManager.getInstance(this);
	}
	
	@Override
	public void onThemeChange(ThemeInfo theme) {
		// Pro-only themes are refused without a valid license, and the current theme stays
		// unchanged.
		if (theme.proOnly && ExplorerApplication.isInvalidLicense(this)) {
			AppUtils.showGoProDialog(this, R.string.pro_alert);
			return;
		}		
		
		getThemeManager().setChosenTheme(theme);
		BookmarkWidget.update(this);
		
		// The toast asks for a restart, then the screen closes.
		DialogUtil.showToast(this, R.string.require_restart);
		finish();
	}
}
