/*
 * Shows the application settings screen: preferences come from the app_preferences XML, the title
 * button acts as back, and AppPrefHelper wires up the individual preferences.
 */
package com.mivavan.explorer.ui.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.preference.AppPrefHelper;
import com.mivavan.explorer.utils.ResourceHelper;

public class AppPrefActivity extends BaseActivity.BasePrefActivity {
    private AppPrefHelper mHelper;
    boolean setpassword = false ;
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_preferences);
        
        setContentView(R.layout.activity_pref);
        Button vTitle = (Button) findViewById(R.id.text_title);
        ResourceHelper.Themes.setupCompoundDrawable(this, vTitle, R.drawable.ic_back, 0, 0, 0);
        vTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPrefActivity.this.onBackPressed();
            }
        });
        // The helper finds preferences by resource id. find turns the id into its string and looks
        // that key up in this screen's preference manager, so the keys in the XML must match those
        // strings.
        mHelper = new AppPrefHelper(this) {

            @Override
            protected Preference find(int id) {
                return getPreferenceManager().findPreference(getString(id));
            }
        };
        mHelper.setup();
        
    }
      
   
}
