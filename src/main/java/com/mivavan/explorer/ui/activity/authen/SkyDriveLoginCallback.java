/*
 * Receives the result of the asynchronous login started in onCreate and closes the "Initializing"
 * dialog on both outcomes.
 */
package com.mivavan.explorer.ui.activity.authen;

import android.app.ProgressDialog;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;

class SkyDriveLoginCallback extends SimpleTaskCallback<Boolean> {
	final ProgressDialog progress;
	final SkyDriveAuthenticationActivity activity;

	SkyDriveLoginCallback(SkyDriveAuthenticationActivity activity,
			ProgressDialog progress) {
		this.activity = activity;
		this.progress = progress;
	}

	@Override
	public void onFail(Throwable t) {
		progress.dismiss();
		activity.showToast(t.getMessage());
		activity.finish();
	}

	@Override
	public void onSuccess(final Boolean isLoggedIn) {
		progress.dismiss();
		// True moves on to postAuthentication. False, or a failure, shows a message and finishes
		// without setting a result.
		if (isLoggedIn) {
			activity.postAuthentication();
		} else {
			activity.showToast("Login failed");
			activity.finish();
		}
	}
}
