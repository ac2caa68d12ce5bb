/*
 * Plugin list screen built on the store's plugin activity, with a back button added to its title
 * bar.
 */
package com.mivavan.explorer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.view.SimpleHomeView;
import com.mivavan.store.ui.AppPluginActivity;

public class ExtensionActivity extends AppPluginActivity {
	
	/**
	 * Puts the caller's package name in the PKG extra. A non-Activity context needs
	 * FLAG_ACTIVITY_NEW_TASK to start an activity.
	 */
	public static void showPlugins(Context caller) {
		Intent it = new Intent(caller, ExtensionActivity.class);
		it.putExtra("PKG", caller.getPackageName());
		if (!(caller instanceof Activity)) {
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		caller.startActivity(it);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the views the superclass
		// creates.
		setTheme(R.style.theme_base_light);
		super.onCreate(savedInstanceState);
		
		SimpleHomeView homeView = new SimpleHomeView(this);
		homeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.action_bar_height)));
		homeView.setBackgroundResource(R.drawable.button_bg_light);
		homeView.setup(R.drawable.title_ic_plugin, R.drawable.ab_back_dark);
		// Six times the one-dp dimension gives 6 dp of horizontal padding in pixels.
		int padding = getResources().getDimensionPixelSize(R.dimen.one_dp) * 6;
		homeView.setPadding(padding, 0, padding, 0);
		
		// Tapping the home view acts like the back key. The view is inserted first in the title
		// bar, which the superclass's layout must provide.
		homeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		((ViewGroup)findViewById(R.id.layout_title_bar)).addView(homeView, 0);
	}
}
