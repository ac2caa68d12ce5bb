/*
 * Builds the app's settings screen from an XML preference resource and wires its entries to
 * ExplorerPreference. The home, download and cache folder entries show their stored path as the
 * summary. Clicking one of them resolves that path asynchronously through MasterFactory, then
 * opens a DestinationDialog whose pick callback saves the new path and updates the summary. Two
 * change listeners keep the remember-home checkbox and the back-key list in sync, and the plugin
 * entry opens a plugin list dialog. Locale and theme are applied before super.onCreate so they
 * take effect for the views it builds.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mivavan.common.utils.LocaleUtil;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.ExternalLibaryManager;
import com.mivavan.filemanager.android.ui.dialog.DestinationDialog;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.utils.FileUtils;

@SuppressWarnings("deprecation")
public class AppPrefActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

    /**
     * Shared preference store; it is read for the initial summaries and written when a folder is
     * picked.
     */
    private ExplorerPreference mPref;
    private Preference mHomeDir, mDownloadDir, mCacheDir, mDownloadPlugins;
    private CheckBoxPreference mRememberHome;
    private ListPreference mBackKeyAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleUtil.setLocale(this);
        mPref = ExplorerPreference.getInstance();
        // The theme must be set before super.onCreate and before the preference views are
        // inflated, otherwise the screen is built with the default theme.
        setTheme(mPref.getTheme());
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.app_preferences);
        LocaleUtil.locale(this);

        // Keys come from string resources; find returns whatever findPreference yields, which is
        // null if the XML has no preference with that key.
        mBackKeyAction = find(R.string.pref_key_back_key_action);
        mHomeDir = find(R.string.pref_key_home_folder);
        mDownloadDir = find(R.string.pref_key_download_folder);
        mRememberHome = find(R.string.pref_key_remember_home_dir);
        mCacheDir = find(R.string.pref_key_cache_folder);
        mDownloadPlugins = find(R.string.pref_key_download_plugin);

        mRememberHome.setOnPreferenceChangeListener(onBooleanPrefChange);

        mHomeDir.setSummary(mPref.getStartUpDirPath());
        mHomeDir.setOnPreferenceClickListener(this);

        mDownloadDir.setSummary(mPref.getDownloadDirPath());
        mDownloadDir.setOnPreferenceClickListener(this);

        // These two values replace the entry values from the XML, so a choice made in this list
        // stores one of them as a string; onPrefChange parses it back with Integer.parseInt to
        // pick the summary text.
        mBackKeyAction.setEntryValues(new String[] {
                Integer.toString(301),
                Integer.toString(303)});
        mBackKeyAction.setSummary(ExplorerPreference.getBackKeyActionTitle(this,
                mPref.getBackKeyAction()));
        mBackKeyAction.setOnPreferenceChangeListener(onPrefChange);

        // Mirrors onBooleanPrefChange for the initial state: while the home folder is remembered,
        // a fixed home folder cannot be chosen.
        if (mRememberHome.isChecked()) {
            mHomeDir.setEnabled(false);
        }

        // Native mode can only be toggled when ExplorerPreference reports a rooted device.
        find(R.string.pref_key_is_native_mode).setEnabled(mPref.isRooted());

        mCacheDir.setSummary(mPref.getCacheDir());
        mCacheDir.setOnPreferenceClickListener(this);

        mDownloadPlugins.setOnPreferenceClickListener(this);
    }

    /**
     * The unchecked cast lets callers assign the result to any Preference subtype; a mismatched
     * type fails with ClassCastException at the assignment, not inside this method.
     */
    @SuppressWarnings("unchecked")
    private <T extends Preference> T find(int r) {
        return (T)getPreferenceManager().findPreference(getString(r));
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        if (preference == mDownloadPlugins) {
            ExternalLibaryManager.showPluginListDialog(this);
        } else {
            // The summary holds the currently stored path, set in onCreate or after a pick, so it
            // also serves as the dialog's starting point.
            String previousPath = preference.getSummary().toString();
            MasterFactory.getInstance().createAsync(previousPath,
                    new MasterFactory.OnEntryCreatedListener() {

                        @Override
                        public void onSuccess(ExplorerEntry result) {
                            setNewDestination(preference, result);
                        }

                        @Override
                        public void onFail(Throwable exception) {
                            // If the stored path can't be resolved, the error message is shown and
                            // the dialog starts at the SD card entry instead.
                            DialogUtil.showToast(AppPrefActivity.this, exception.getMessage());
                            setNewDestination(preference, FileUtils.getSDCardEntry());
                        }
                    });
        }

        return true;
    }

    /**
     * Nothing is saved here directly: the callback writes the picked path to the setting that
     * matches the clicked preference and shows it as the summary.
     */
    private void setNewDestination(final Preference preference, ExplorerEntry defaultEntry) {
        DestinationDialog.IOnDestinationPickListener callback = new DestinationDialog.IOnDestinationPickListener() {

            @Override
            public void onPick(Dialog dialog, ExplorerEntry destination) {
                String newDestination = destination.getPath();

                if (preference == mCacheDir) {
                    mPref.setCacheDir(newDestination);
                } else if (preference == mHomeDir) {
                    mPref.setStartUpDirPath(newDestination);
                } else if (preference == mDownloadDir) {
                    mPref.setDownloadDirPath(newDestination);
                }

                preference.setSummary(newDestination);
            }
        };

        // The home folder dialog uses FilterToBookmark as its second filter, while download and
        // cache use FilterOnlyLocal; any other preference gets no dialog.
        if (preference == mHomeDir) {
            DestinationDialog.showDialog(AppPrefActivity.this,
                    defaultEntry,
                    new FileUtils.FilterOnDeviceOnly(),
                    new FileUtils.FilterToBookmark(),
                    callback);
        } else if (preference == mDownloadDir || preference == mCacheDir) {
            DestinationDialog.showDialog(AppPrefActivity.this,
                    defaultEntry,
                    new FileUtils.FilterOnDeviceOnly(),
                    new FileUtils.FilterOnlyLocal(),
                    callback);
        }
    }

    /**
     * Returning true lets the checkbox store its new value. For example, unchecking it passes
     * false, which re-enables the home folder entry.
     */
    Preference.OnPreferenceChangeListener onBooleanPrefChange = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference == mRememberHome) {
                mHomeDir.setEnabled(!(Boolean) newValue);
                return true;
            }

            return false;
        }
    };

    /**
     * ListPreference passes the new entry value as a String, e.g. "303", which is parsed to look
     * up the title shown as the summary.
     */
    Preference.OnPreferenceChangeListener onPrefChange = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference == mBackKeyAction) {
                String newAction = (String) newValue;
                preference.setSummary(ExplorerPreference
                        .getBackKeyActionTitle(AppPrefActivity.this,
                                Integer.parseInt(newAction)));
                return true;
            }
            return false;
        }
    };
}
