/*
 * Shows the visual preferences screen. Preferences come from an XML resource, and the layout's
 * title button acts as a back button. Lookups go through a VisualPrefHelper whose find turns a
 * string resource id into a preference key and fetches that preference from this activity's
 * PreferenceManager.
 */
package com.mivavan.explorer.ui.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.activity.BaseActivity.BasePrefActivity;
import com.mivavan.explorer.ui.preference.VisualPrefHelper;
import com.mivavan.explorer.utils.ResourceHelper.Themes;

public class VisualPrefActivity extends BasePrefActivity {
	private VisualPrefHelper mHepler;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.visual_preferences);
		setContentView(R.layout.activity_pref);
		Button text_title = (Button) findViewById(R.id.text_title);
		Themes.setupCompoundDrawable(this, text_title, R.drawable.ic_back, 0, 0, 0);
		text_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mHepler = new VisualPrefHelper(this) {
			@Override
			protected Preference find(int resId) {
				// The resource id names the key string, so the key is resolved with getString
				// before the lookup in the preferences loaded above.
				return getPreferenceManager().findPreference(getString(resId));
			}
		};
		mHepler.setup();
	}
}
