/*
 * Runs a SkyDrive sign-in. onCreate starts an asynchronous login, SkyDriveLoginCallback calls
 * postAuthentication if the login succeeds, and SkyDriveConnectCallback turns the reply into a
 * Profile that is returned to the caller. All three share mAuthen, which onCreate sets before the
 * login starts.
 */
package com.mivavan.explorer.ui.activity.authen;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.mivavan.explorer.core.fs.cloud.skydrive.SkyDriveAuthenHelper;
import com.mivavan.explorer.ui.activity.BaseActivity;
import com.mivavan.explorer.utils.SuperToast;

public class SkyDriveAuthenticationActivity extends BaseActivity {
	SkyDriveAuthenHelper mAuthen;

	/**
	 * Runs only after a successful login. The new "Signing in" dialog is handed to
	 * SkyDriveConnectCallback, which dismisses it.
	 */
	final void postAuthentication() {
		final ProgressDialog progress = ProgressDialog.show(
				SkyDriveAuthenticationActivity.this, null, "Signing in");

		mAuthen.getConnectClient().a("me",
				new SkyDriveConnectCallback(this, progress));
	}

	final void showToast(String msg) {
		SuperToast.showError(this, msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ProgressDialog progress = ProgressDialog.show(this, null,
				"Initializing", true);

		mAuthen = new SkyDriveAuthenHelper(getApplicationContext(), null, null);
		mAuthen.loginAsync(this, new SkyDriveLoginCallback(this, progress));
	}

}
