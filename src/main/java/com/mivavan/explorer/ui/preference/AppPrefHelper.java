/*
 * Handles clicks and value changes for several app settings. Subclasses supply find, which looks
 * up a Preference by the resource id of its key, and setup must run after those preferences exist
 * so that this object is registered as their listener. Turning on multithreading is blocked and
 * sends the user to the purchase screen while ExplorerApplication.isAwesome is false. Accepted
 * multithread or analytics changes show a restart notice. A click opens the viewer-disable dialog,
 * or else resolves the preference summary as a path in the background.
 */
package com.mivavan.explorer.ui.preference;

import android.content.Context;
import android.content.ContextWrapper;
import android.preference.Preference;

import com.mivavan.explorer.ExplorerApplication;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.ui.activity.PurchaseActivity;
import com.mivavan.explorer.ui.dialog.ViewerDisableDialog;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.SuperToast;

public abstract class AppPrefHelper extends ContextWrapper implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    public AppPrefHelper(Context base) {
        super(base);
    }

    protected abstract Preference find(int resId);

    /**
     * Both key checks run one after the other, but a key can match at most one of them, so at most
     * one branch acts per change.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        if (preference.getKey().equals(getString(R.string.pref_key_is_multithread))) {
            if (!ExplorerApplication.isAwesome(this)) {
                PurchaseActivity.start(this);
                // Returning false rejects the new value, so the stored setting keeps its old state
                // while the purchase screen opens.
                return false;
            } else {
                SuperToast.showMessage(this, R.string.require_restart);
            }
        }

        if (preference.getKey().equals(getString(R.string.pref_key_usage_analytics))) {
            SuperToast.showMessage(this, R.string.require_restart);
        }

        // True lets the framework store the new value, including for keys that no branch above
        // matched.
        return true;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        if (preference.getKey().equals(getString(R.string.pref_key_disable_builtin_viewer))) {
            ViewerDisableDialog.showDialog(this);

        } else {
            // The summary text is used as the path, and its protocol is derived from that same
            // string before the entry is created asynchronously.
            String newPath = preference.getSummary().toString();
            MasterFactory.getInstance().createAsync(this, ProtocolType.createProtocol(newPath), newPath, "", "", new MasterFactory.OnEntryCreatedListener<ExplorerEntry>() {

                @Override
                public void onSuccess(ExplorerEntry entry) {
                    setNewDestination(preference, entry);
                }

                // A failed lookup shows the error text, then falls back to the SD card entry, so a
                // destination is still set.
                @Override
                public void onFail(Throwable throwable) {
                    SuperToast.showMessage(AppPrefHelper.this, throwable.getMessage());
                    setNewDestination(preference, FileUtils.getSDCardEntry(AppPrefHelper.this));
                }
            });
        }

        return true;
    }

    final void setNewDestination(Preference preference, ExplorerEntry explorerEntry) {
    }

    /**
     * Only the disable-viewer key gets a click listener here. The other two keys get change
     * listeners, which is how they reach onPreferenceChange.
     */
    public void setup() {
        find(R.string.pref_key_disable_builtin_viewer).setOnPreferenceClickListener(this);
        find(R.string.pref_key_is_multithread).setOnPreferenceChangeListener(this);
        find(R.string.pref_key_usage_analytics).setOnPreferenceChangeListener(this);
    }

}
