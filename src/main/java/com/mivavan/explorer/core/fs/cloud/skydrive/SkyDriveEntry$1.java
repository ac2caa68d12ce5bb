package com.mivavan.explorer.core.fs.cloud.skydrive;

import android.app.ProgressDialog;
import android.content.Context;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

/**
 * Share-link callback. It dismisses the progress dialog on both outcomes, and on success starts
 * sharing the URL.
 */
class SkyDriveEntry$1 extends TaskCallBack.SimpleTaskCallback {
	final SkyDriveEntry outer;
	final ProgressDialog progress;
	final Context context;
	
	SkyDriveEntry$1(SkyDriveEntry entry, ProgressDialog dialog, Context context){
		outer = entry;
		progress = dialog;
		this.context = context;
	}

	@Override
	public void onFail(Throwable ex) {
			progress.dismiss();
			ex.printStackTrace();
	}

	@Override
	public void onSuccess(Object result) {
		// Passes the untyped result to the String overload. A non-String result throws
		// ClassCastException.
		onSuccess((String) result);
	}
	
	public void onSuccess(String url) {
			progress.dismiss();
			outer.startShare(context, url);
	};
}
