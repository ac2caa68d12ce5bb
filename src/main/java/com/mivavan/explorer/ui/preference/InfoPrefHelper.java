/*
 * Handles clicks on the info settings: it shows every tip, opens the about screen, or runs the
 * tell-a-friend action, chosen by the preference key. setup registers the click listener and fills
 * the version summary, and it must run after find can resolve these keys.
 */
package com.mivavan.explorer.ui.preference;

import android.content.Context;
import android.content.ContextWrapper;
import android.preference.Preference;

import com.mivavan.about.About;
import com.mivavan.explorer.ExplorerApplication;
import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.dialog.TipDialog;
import com.mivavan.explorer.utils.AppUtils;

public abstract class InfoPrefHelper extends ContextWrapper implements Preference.OnPreferenceClickListener {

    public InfoPrefHelper(Context base) {
        super(base);
    }

    protected abstract Preference find(int resId);

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals(getString(R.string.pref_key_show_tips))) {
            TipDialog.showAllTips(this);

        } else if (preference.getKey().equals(getString(R.string.pref_key_about))) {
            // The second argument is the negation of isAwesome, so it is true exactly when that
            // check fails.
            About.show(getApplicationContext(), !ExplorerApplication.isAwesome(this));

        } else if (preference.getKey().equals(getString(R.string.pref_key_tell_friend))) {
            AppUtils.tellFriendHowCoolThisAppIs(this);
        }
        return true;
    }

    public void setup() {
        find(R.string.pref_key_show_tips).setOnPreferenceClickListener(this);
        find(R.string.pref_key_about).setOnPreferenceClickListener(this);
        find(R.string.pref_key_tell_friend).setOnPreferenceClickListener(this);
        // The version summary is set once, at setup time. This preference gets no listener.
        find(R.string.pref_key_version_code).setSummary(AppUtils.getAppVersionName(this, getPackageName()));
    }
}
