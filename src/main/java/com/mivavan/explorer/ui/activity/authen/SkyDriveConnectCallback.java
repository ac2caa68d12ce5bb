/*
 * Finishes the SkyDrive sign-in once the request sent by postAuthentication replies. On success it
 * stores the refresh token under the account id, registers the signed-in helper under that id, and
 * returns a SkyDrive Profile with RESULT_OK. On error it shows the message.
 */
package com.mivavan.explorer.ui.activity.authen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.cloud.skydrive.SkyDriveCacheDb;
import com.mivavan.explorer.core.fs.cloud.skydrive.SkyDriveConnection;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.c.a.bg;
import com.c.a.bi;
import com.c.a.bj;
import com.c.a.bm;

class SkyDriveConnectCallback implements bj {
	final SkyDriveAuthenticationActivity activity;
	final ProgressDialog progress;

	SkyDriveConnectCallback(SkyDriveAuthenticationActivity activity,
			ProgressDialog progress) {
		this.activity = activity;
		this.progress = progress;
	}

	@Override
	public void onComplete(bg response) {
		// An exception from dismiss is swallowed, so the token is still stored and the result is
		// still returned.
		try {
			progress.dismiss();
		} catch (Throwable e) {
		}

		bm user = new bm(response.a());

		String name = user.b();
		String id = user.a();

		// The refresh token is read from the shared helper and keyed by the same id that is then
		// set on the helper and used for the Profile.
		SkyDriveCacheDb.getInstance(activity).insertSkyDriveToken(id,
				activity.mAuthen.getRefreshToken());

		activity.mAuthen.setUserId(id);
		SkyDriveConnection.getInstance(activity).putSkydriveAuthen(id,
				activity.mAuthen);

		Profile profile = new Profile(ProtocolType.SKYDRIVE, "skydrive", name,
				name, id);
		activity.setResult(Activity.RESULT_OK,
				new Intent().putExtra("com.mivavan.filemanager/profile", profile));
		activity.finish();
	}

	@Override
	public void onError(bi exception, bg response) {
		// Unlike onComplete, this does not finish the activity, so it stays open after the
		// message.
		progress.dismiss();
		activity.showToast(exception.getMessage());
	}
}
