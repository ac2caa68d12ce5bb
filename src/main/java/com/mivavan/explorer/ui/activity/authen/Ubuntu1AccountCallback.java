package com.mivavan.explorer.ui.activity.authen;

import android.app.Activity;
import android.content.Intent;

import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;

/**
 * Returns the created Profile under the shared profile extra key and closes the activity. A
 * failure is logged and the activity is closed as cancelled.
 */
class Ubuntu1AccountCallback extends SimpleTaskCallback<Profile> {
	final Ubuntu1AuthenticationActivity activity;

	Ubuntu1AccountCallback(Ubuntu1AuthenticationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFail(Throwable t) {
		t.printStackTrace();
		this.activity.setResult(Activity.RESULT_CANCELED);
		this.activity.finish();
	}

	@Override
	public void onSuccess(final Profile profile) {
		this.activity.setResult(Activity.RESULT_OK, new Intent().putExtra("com.mivavan.filemanager/profile", profile));
		this.activity.finish();
	}
}
