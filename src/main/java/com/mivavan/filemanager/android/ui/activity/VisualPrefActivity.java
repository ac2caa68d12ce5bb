/*
 * Builds the display settings screen from an XML preference resource and binds it to the shared
 * ExplorerPreference store. onCreate applies the stored locale and theme, inflates the
 * preferences, looks up five of them by key, then sets checkbox states and summaries from stored
 * values. The theme entry opens a selector dialog whose choice is written straight to the store.
 * The three list entries share one change listener that only refreshes their summaries and lets
 * the framework keep the new value.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mivavan.common.utils.LocaleUtil;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.ui.dialog.ThemeSelectorDialog;

public class VisualPrefActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    private ExplorerPreference mPref = ExplorerPreference.getInstance();
    private Preference mTheme;
    private ListPreference mSortType;
    private ListPreference mSortOrder;
    private ListPreference mViewStyle;

    private CheckBoxPreference mHideStatus;

    private CheckBoxPreference mHideTempbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locale and theme are applied before super.onCreate so the screen's views are created
        // with them. The theme is read only here, so a theme picked later on this screen does not
        // restyle it.
        LocaleUtil.setLocale(this);
        setTheme(mPref.getTheme());
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.visual_preferences);

        // Lookups must come after addPreferencesFromResource, because the keys resolve only
        // against the inflated hierarchy.
        mTheme = find(R.string.pref_key_theme);

        mSortType = find(R.string.pref_key_set_sort);
        mSortOrder = find(R.string.pref_key_set_sort_order);
        mViewStyle = find(R.string.pref_key_view_style);
        mHideStatus = find(R.string.pref_key_hide_status_bar);
        mHideTempbar = find(R.string.pref_key_hide_temporary_bar);

        mHideStatus.setChecked(mPref.hideStatusBar());
        mHideTempbar.setChecked(mPref.hideTempBar());

        mTheme.setSummary(ExplorerPreference.getThemeTitle(this, mPref.getThemePref()));
        mTheme.setOnPreferenceClickListener(this);

        // Entry values are set in code and pair by index with the entry labels from the XML, so
        // that array must hold four labels in the same order. The change listener parses these
        // strings back with Integer.parseInt.
        mSortType.setEntryValues(new String[] { Integer.toString(101),
                Integer.toString(102), Integer.toString(103), Integer.toString(104) });
        mSortType.setSummary(ExplorerPreference.getSortTitle(this, mPref.getSortType()));
        mSortType.setOnPreferenceChangeListener(onPrefChange);

        mSortOrder.setEntryValues(new String[] { Integer.toString(1001), Integer.toString(1002) });
        mSortOrder.setSummary(ExplorerPreference.getSortOrderTitle(this, mPref.getSortOrder()));
        mSortOrder.setOnPreferenceChangeListener(onPrefChange);

        mViewStyle.setEntryValues(new String[] { Integer.toString(201),
                Integer.toString(202), Integer.toString(203),
                Integer.toString(204), Integer.toString(205) });
        mViewStyle.setSummary(ExplorerPreference.getViewTitle(this, mPref.getViewStyle()));
        mViewStyle.setOnPreferenceChangeListener(onPrefChange);
    }

    /**
     * The cast is unchecked and follows the type the assignment expects, so a key bound to the
     * wrong preference class fails with ClassCastException at the call site.
     */
    private <T extends Preference> T find(int keyResId) {
        return (T) getPreferenceManager().findPreference(getString(keyResId));
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        if (preference == mTheme) {
            ThemeSelectorDialog.showDialog(this, new ThemeSelectorDialog.OnThemeSelectedListener() {

                @Override
                public void onThemeSelected(int theme) {
                    preference.setSummary(ExplorerPreference.getThemeTitle(VisualPrefActivity.this, theme));
                    mPref.setTheme(theme);

                }
            });
            // Returning true marks the click as handled; the dialog callback updates the summary
            // and the store.
            return true;
        }
        return false;
    }

    Preference.OnPreferenceChangeListener onPrefChange = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // ListPreference passes the chosen entry value as a String, so a pick of "102" parses
            // to 102, which is then used to look up the matching title.
            String newValueStr = (String) newValue;
            if (preference == mSortType) {
                preference.setSummary(ExplorerPreference.getSortTitle(VisualPrefActivity.this,
                        Integer.parseInt(newValueStr)));
                return true;
            } else if (preference == mSortOrder) {
                preference.setSummary(ExplorerPreference.getSortOrderTitle(VisualPrefActivity.this,
                        Integer.parseInt(newValueStr)));
                return true;
            } else if (preference == mViewStyle) {
                preference.setSummary(ExplorerPreference
                        .getViewTitle(VisualPrefActivity.this, Integer.parseInt(newValueStr)));

                return true;
            }
            // Returning false rejects the change for any preference other than the three
            // registered above.
            return false;

        }
    };
}
