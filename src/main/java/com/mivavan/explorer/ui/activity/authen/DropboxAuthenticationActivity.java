/*
 * Signs in to Dropbox while showing nothing but a translucent window. onCreate builds a session
 * from the app key and access type and hands this activity to it. Each onResume then checks the
 * session. When the check passes, the auth is completed and account info is fetched in the
 * background to build a DROPBOX Profile, which is returned with RESULT_OK.
 */
package com.mivavan.explorer.ui.activity.authen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.cloud.dropbox.DropboxConnection;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.ui.activity.BaseActivity;
import com.mivavan.explorer.utils.SuperToast;
import com.dropbox.client2.a_2;
import com.dropbox.client2.c.g;
import com.dropbox.client2.c_2;

public class DropboxAuthenticationActivity extends BaseActivity {

	a_2 mAuthenApi;
	/**
	 * Set in onCreate so onResume knows to check the session.
	 */
	private boolean mAuthenRequested = false;
	/**
	 * The first onResume comes straight after onCreate. Only a later resume where the session
	 * check fails closes the activity.
	 */
	private boolean mResumedOnce = false;

	@Override
	protected int getThemeId() {
		// The translucent theme keeps the screen clear while the sign-in runs.
		return R.style.ThemeTranslucent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        com.dropbox.client2.android.a_2 session = new com.dropbox.client2.android.a_2(
                DropboxConnection.getAppKey(), DropboxConnection.ACCESS_TYPE);

		mAuthenApi = new a_2(session);
		((com.dropbox.client2.android.a_2)mAuthenApi.getSession()).a(this);
		mAuthenRequested = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mAuthenRequested && mAuthenApi != null) 
		{
			com.dropbox.client2.android.a_2 session = (com.dropbox.client2.android.a_2) mAuthenApi
					.getSession();

			if (session.a()) {
				try {
					// Mandatory call to complete the auth
					session.b();
					postAuthenDropbox();
				} catch (IllegalStateException e) {
					SuperToast
							.showError(
									this,
									"Couldn't authenticate with Dropbox:"
											+ e.getLocalizedMessage());
					// No result is set on this path, so the caller sees RESULT_CANCELED.
					finish();
				}
			} else if (mResumedOnce) {
				finish();
			}
			mResumedOnce = true;
		}
	}

	private void postAuthenDropbox() {
		final ProgressDialog dialog = ProgressDialog.show(this, null,
				"Retrieving user information...");
		new SimpleTask<Void, c_2>(this) {
			@Override
			protected c_2 doInBackground(
					Void... params) {
				try {
					return mAuthenApi.accountInfo();
				} catch (com.dropbox.client2.a.a_2 e) {
					// The Dropbox exception is passed to fail, and null is returned in its place.
					fail(e);
				}
				return null;
			}

		}.setCallback(new SimpleTaskCallback<c_2>() {
			public void onSuccess(c_2 result) 
			{
				dialog.dismiss();
				// The access token is read from the session only after the account info call has
				// succeeded.
				g accessToken = ((com.dropbox.client2.android.a_2) mAuthenApi
						.getSession()).d();
				// uid+key+secret, the order DropboxConnection splits the token in.
				String rawToken = result.l + "+" + accessToken.a
						+ "+" + accessToken.b;
				String username = result.b;

				// The username fills both name arguments, and the joined raw token is the stored
				// credential.
				Profile newProfile = new Profile(ProtocolType.DROPBOX, "dropbox", username, username, rawToken);
				setResult(RESULT_OK,
						new Intent().putExtra("com.mivavan.filemanager/profile", newProfile));
				finish();
			}

			@Override
			public void onFail(Throwable t) {
				// On failure the error is shown in an alert.
				dialog.dismiss();
				new AlertDialog.Builder(
						DropboxAuthenticationActivity.this)
						.setMessage(t.getMessage())
						.setTitle("ERROR").create().show();
			}
		}).executeOnExecutor();
	}
}
