/*
 * Lets the user pick one of the device's Google accounts from a dialog, then asks the account
 * manager for a Drive-scoped token for that account and returns a Profile built from the account
 * name as the activity result. With no Google account it shows an error and closes at once, and
 * cancelling the dialog closes it with no result. Once the token request is made, both success and
 * failure finish the activity from the token callback.
 */
package com.mivavan.explorer.ui.activity.authen;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.ui.activity.BaseActivity;
import com.mivavan.explorer.utils.SuperToast;

/**
 * Google Drive sign-in: the user picks one of the device's Google accounts and the account manager
 * grants a Drive token for it. The account name is the profile; GoogleDriveAPI asks the account
 * manager for the token again on each call.
 */
public class GoogleDriveAuthenticationActivity extends BaseActivity {
    /**
     * The auth token type passed to getAuthToken: the oauth2: prefix followed by the Drive scope
     * URL.
     */
    static final String SCOPE = "oauth2:https://www.googleapis.com/auth/drive";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        // finish alone does not stop onCreate, so the return keeps the dialog from being built
        // over an empty array.
        if (accounts.length == 0) {
            SuperToast.showError(this, R.string.err_account_err);
            finish();
            return;
        }
        CharSequence[] names = new CharSequence[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            names[i] = accounts[i].name;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.googledrive)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes names, and names was filled in the same order as accounts.
                        authorize(accounts[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    final void authorize(final Account account) {
        // Passing this activity lets the account manager start any consent screen itself; the null
        // handler runs the callback on the main thread.
        AccountManager.get(this).getAuthToken(account, SCOPE, null, this, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    // getResult throws if the request was cancelled or failed; that case and a
                    // missing token both land in the catch, which leaves the result unset.
                    String token = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                    if (token == null)
                        throw new IllegalStateException(getString(R.string.err_account_err));
                    Profile profile = new Profile(ProtocolType.GOOGLEDATA, "drive", account.name, account.name, "");
                    setResult(RESULT_OK, new Intent().putExtra("com.mivavan.filemanager/profile", profile));
                } catch (Exception e) {
                    SuperToast.showError(GoogleDriveAuthenticationActivity.this, R.string.err_account_err);
                }
                finish();
            }
        }, null);
    }
}
