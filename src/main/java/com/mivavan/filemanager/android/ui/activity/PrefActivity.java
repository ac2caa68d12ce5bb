/*
 * Top-level settings screen: inflates the preferences XML, looks up five entries by key, and each
 * click starts another activity on top of this one, namely app, visual or info settings,
 * MivaVanAppsActivity or the extension grid. Preferences must be inflated before find runs; a key
 * missing from the XML leaves its field null and the listener setup throws.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mivavan.common.activity.anttekapps.MivaVanAppsActivity;
import com.mivavan.common.utils.LocaleUtil;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;

public class PrefActivity extends PreferenceActivity implements
        Preference.OnPreferenceClickListener {
    private Preference mAppPref;
    private Preference mVisualPref;
    private Preference mInfoPref;

    private Preference mExtensionPref;
    private Preference mMivaVanAppPref;

    private ExplorerPreference mPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleUtil.setLocale(this);
        mPref = ExplorerPreference.getInstance();

        // The theme is set before super.onCreate so the preference screen is built with it.
        setTheme(mPref.getTheme());
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);

        mAppPref = find(R.string.pref_key_app_pref);
        mVisualPref = find(R.string.pref_key_visual_pref);
        mInfoPref = find(R.string.pref_key_info_pref);
        mExtensionPref = find(R.string.pref_key_explorer_extension);
        mMivaVanAppPref = find(R.string.pref_key_mivavan_market);

        mAppPref.setOnPreferenceClickListener(this);
        mVisualPref.setOnPreferenceClickListener(this);
        mInfoPref.setOnPreferenceClickListener(this);
        mExtensionPref.setOnPreferenceClickListener(this);
        mMivaVanAppPref.setOnPreferenceClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private <T extends Preference> T find(int keyStringId) {
        // The unchecked cast lets callers assign the result to any Preference subtype; a missing
        // key yields null.
        return (T) getPreferenceManager().findPreference(getString(keyStringId));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each branch starts a new activity while this screen stays on the back stack, so Back
        // returns here.
        if (preference.equals(mAppPref)) {
            startActivity(new Intent(this, AppPrefActivity.class));
        } else if (preference.equals(mVisualPref)) {
            startActivity(new Intent(this, VisualPrefActivity.class));
        } else if (preference.equals(mInfoPref)) {
            startActivity(new Intent(this, InfoPrefActivity.class));
        } else if (preference.equals(mMivaVanAppPref)) {
            startActivity(new Intent(this, MivaVanAppsActivity.class));
        } else if (preference.equals(mExtensionPref)) {
            startActivity(new Intent(this, ExtensionActivity.class));
        }

        // Returning true marks the click as handled for every preference, including one that
        // matches no branch.
        return true;
    }
}
