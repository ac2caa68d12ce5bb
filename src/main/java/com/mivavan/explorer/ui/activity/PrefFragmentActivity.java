/*
 * Settings built from headers. preferences_header lists sections, and each section opens one of
 * three PreferenceFragments. Each fragment inflates its XML in onCreate. In onActivityCreated it
 * hands lookups to a helper that binds that section. isValidFragment admits only those three
 * classes, the action-bar home item acts as back, and ad pause, resume and destroy follow the
 * lifecycle.
 */
package com.mivavan.explorer.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.preference.AppPrefHelper;
import com.mivavan.explorer.ui.preference.InfoPrefHelper;
import com.mivavan.explorer.ui.preference.VisualPrefHelper;

import java.util.List;

import org.dalritro.ad.AdUtil;

@SuppressLint("NewApi")
public class PrefFragmentActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {
    
    /**
     * Preferences are inflated in onCreate, and the helper is set up later in onActivityCreated.
     * That way the hierarchy exists before lookups, and getActivity is non-null for the helper's
     * context.
     */
    public static class AppPrefFragment extends PreferenceFragment {
        
        private AppPrefHelper mHelper;
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            mHelper = new AppPrefHelper(getActivity()) {
                @Override
                protected Preference find(int key) {
                    // Lookups go through this fragment's own preference manager, which holds the
                    // preferences inflated from app_preferences.
                    return getPreferenceManager().findPreference(getString(key));
                }
            };
            mHelper.setup();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.app_preferences);
        }
    }

    /**
     * Same two-step setup as AppPrefFragment, for the info preferences.
     */
    public static class InfoPrefFragment extends PreferenceFragment {
        
        private InfoPrefHelper mHelper;
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            
            mHelper = new InfoPrefHelper(getActivity()) {
                
                @Override
                protected Preference find(int key) {
                    return getPreferenceManager().findPreference(getString(key));
                }
            };
            mHelper.setup();
            
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.info_preferences);
        }
    }
    
    /**
     * Same two-step setup, for the visual preferences.
     */
    public static class VisualPrefFragment extends PreferenceFragment {
        
        private VisualPrefHelper mHelper;
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            
            mHelper = new VisualPrefHelper(getActivity()) {
                
                @Override
                protected Preference find(int key) {
                    return getPreferenceManager().findPreference(getString(key));
                }
            };
            mHelper.setup();
            
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.visual_preferences);
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Headers name fragments by class name; only these three names are allowed, and any other
        // fragment name is refused.
        return AppPrefFragment.class.getName().equals(fragmentName)
                || InfoPrefFragment.class.getName().equals(fragmentName)
                || VisualPrefFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // Every fragment named in preferences_header must also pass isValidFragment, or opening
        // that header is refused.
        loadHeadersFromResource(R.xml.preferences_header, target);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdUtil.destroy();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home item behaves like the back key; all other items get the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AdUtil.pause();
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        AdUtil.resume();
    }

}
