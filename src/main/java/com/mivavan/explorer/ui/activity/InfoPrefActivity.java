/*
 * Shows the info section of the settings in a preference activity without fragments. It inflates
 * the info preferences, sets the shared preference layout, and makes the title button act as back.
 * It then lets an InfoPrefHelper bind each preference, looking preferences up through this
 * activity's preference manager.
 */
package com.mivavan.explorer.ui.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.preference.InfoPrefHelper;
import com.mivavan.explorer.utils.ResourceHelper.Themes;

public class InfoPrefActivity  extends BaseActivity.BasePrefActivity {
    private InfoPrefHelper mHelper;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.info_preferences);
        
        setContentView(R.layout.activity_pref);
        
        Button title = (Button) findViewById(R.id.text_title);
        Themes.setupCompoundDrawable(this, title, R.drawable.ic_back, 0, 0, 0);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        // The helper resolves each preference from a string resource key, so setup only works
        // after addPreferencesFromResource has built the hierarchy; an unknown key gives null.
        mHelper = new InfoPrefHelper(this) {
            
            @Override
            protected Preference find(int key) {
                return getPreferenceManager().findPreference(getString(key));
            }
        };
        
        mHelper.setup();
    }
}
