/*
 * Info and help settings screen: inflates info_preferences, looks up ten preferences by key and
 * routes each click to its own action. addPreferencesFromResource must run before the find calls,
 * because find searches the inflated hierarchy by the string of each key resource; a key missing
 * from the XML leaves its field null and the following setOnPreferenceClickListener call throws.
 * onPreferenceClick matches the clicked preference against the stored fields by identity and opens
 * tips, change log, market page, about page, guide URLs, notifications, license or the share
 * action.
 */
package com.mivavan.filemanager.android.ui.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.mivavan.common.utils.Intents;
import com.mivavan.common.utils.LocaleUtil;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.ui.dialog.TipDialog;
import com.mivavan.filemanager.utils.AppUtils;
import com.mivavan.filemanager.utils.notification.NotificationSet;

public class InfoPrefActivity extends PreferenceActivity implements
        Preference.OnPreferenceClickListener {

    /**
     * Used here only to pick the theme.
     */
    private ExplorerPreference mPref;

    private Preference mDragDropTutorial;
    private Preference mPanelTutorial;
    private Preference mShowTips;
    private Preference mUserGuide;
    private Preference mLicense;
    private Preference mAbout;
    private Preference mRateApp;
    private Preference mChangeLog;
    private Preference mTellFriend;

    private Preference mNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleUtil.setLocale(this);
        mPref = ExplorerPreference.getInstance();
        // The theme is set before super.onCreate so the preference screen is built with it.
        setTheme(mPref.getTheme());

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.info_preferences);

        mDragDropTutorial = find(R.string.pref_key_tutorial_drag_drop);
        mPanelTutorial = find(R.string.pref_key_tutorial_fragment_layout);
        mUserGuide = find(R.string.pref_key_guide);

        mChangeLog = find(R.string.pref_key_change_log);
        mRateApp = find(R.string.pref_key_rate_app);
        mAbout = find(R.string.pref_key_about);

        mShowTips = find(R.string.pref_key_show_tips);
        mNotification = find(R.string.pref_key_notification);
        mLicense = find(R.string.pref_key_license_term);
        mTellFriend = find(R.string.pref_key_tell_friend);

        mDragDropTutorial.setOnPreferenceClickListener(this);
        mPanelTutorial.setOnPreferenceClickListener(this);
        mShowTips.setOnPreferenceClickListener(this);
        mUserGuide.setOnPreferenceClickListener(this);

        mChangeLog.setOnPreferenceClickListener(this);
        mRateApp.setOnPreferenceClickListener(this);
        mAbout.setOnPreferenceClickListener(this);

        mNotification.setOnPreferenceClickListener(this);
        mLicense.setOnPreferenceClickListener(this);

        mTellFriend.setOnPreferenceClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private <T extends Preference> T find(int keyStringId) {
        return (T) getPreferenceManager().findPreference(getString(keyStringId));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Identity comparison works because the framework passes back the same objects that find
        // stored in these fields.
        if (preference == mShowTips) {
            TipDialog.showAllTips(this);
        } else if (preference == mChangeLog) {
            AppUtils.showChangeLog(this);
        } else if (preference == mRateApp) {
            // Rating opens the market page for this app's own package name.
            Intents.startMarketAppActivity(this, getPackageName());
        } else if (preference == mAbout) {
            // Fully qualified because this package has its own HtmlViewerActivity with the same
            // simple name; this call uses the one in com.mivavan.common with the raw about
            // resource.
            com.mivavan.common.activity.HtmlViewerActivity.showActivity(this, R.raw.about);
        } else if (preference == mDragDropTutorial) {
            Intents.openUrl(this, R.string.guide_url_dragdrop);
        } else if (preference == mPanelTutorial) {
            Intents.openUrl(this, R.string.guide_url_layout);
        } else if (preference == mNotification) {
            NotificationSet.showAllNotification(this);
        } else if (preference == mLicense) {
            AppUtils.showLicenseTerm(this);
        } else if (preference == mTellFriend) {
            AppUtils.tellFriendHowCoolThisAppIs(this);
        } else if (preference == mUserGuide) {
            Intents.openUrl(this, R.string.online_help_url);
        }

        // Returning true marks the click as handled for every preference, including one that
        // matches no branch.
        return true;
    }
}
