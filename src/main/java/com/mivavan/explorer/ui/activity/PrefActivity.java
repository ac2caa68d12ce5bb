/*
 * Top-level settings screen for the path without fragments. It inflates the root preferences and
 * sets up ads unless ExplorerApplication.isAwesome reports true. Tapping the app, visual or info
 * entry opens that section's own activity. Ad pause, resume and destroy follow the activity
 * lifecycle.
 */
package com.mivavan.explorer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;

import com.mivavan.explorer.ExplorerApplication;
import com.mivavan.explorer.R;
import com.mivavan.explorer.utils.ResourceHelper.Themes;

import org.dalritro.ad.AdUtil;

public class PrefActivity extends BaseActivity.BasePrefActivity implements Preference.OnPreferenceClickListener {
    
    private Preference mAppPref;
    private Preference mInfoPref;
    private Preference mVisualPref;

    /**
     * Keys are stored as string resources, so the id is turned into its string before lookup; a
     * key absent from the inflated XML gives null.
     */
    private Preference find(int key) {
        return getPreferenceManager().findPreference(getString(key));
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.preferences);
        
        setContentView(R.layout.activity_pref);
        
        if (!ExplorerApplication.isAwesome(this)) {
            AdUtil.setup(this, R.id.ad_container);
        }
        
        Button title = (Button) findViewById(R.id.text_title);
        Themes.setupCompoundDrawable(this, title, R.drawable.ic_back, 0, 0, 0);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        // All three keys must exist in R.xml.preferences, because the click listener is set on
        // each result without a null check.
        mAppPref = find(R.string.pref_key_app_pref);
        mVisualPref = find(R.string.pref_key_visual_pref);
        mInfoPref = find(R.string.pref_key_info_pref);

        mAppPref.setOnPreferenceClickListener(this);
        mVisualPref.setOnPreferenceClickListener(this);
        mInfoPref.setOnPreferenceClickListener(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        AdUtil.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdUtil.pause();
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        
        // Identity of the tapped preference picks the target activity. Any other preference is
        // still reported as handled by returning true.
        if (preference.equals(mAppPref)) {
            startActivity(new Intent(this, AppPrefActivity.class));
        } else if (preference.equals(mVisualPref)) {
            startActivity(new Intent(this, VisualPrefActivity.class));
        } else if (preference.equals(mInfoPref)) {
            startActivity(new Intent(this, InfoPrefActivity.class));
        }
        
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        AdUtil.resume();
    }

}
