package com.mivavan.explorer.core.fs.cloud.skydrive;

import android.content.Context;

import com.mivavan.explorer.core.util.asynctask.BaseTask;

class SkyDriveEntry$2 extends BaseTask.SimpleTask{
	final SkyDriveEntry outer;
	
	SkyDriveEntry$2(SkyDriveEntry entry, Context context){
		super(context);
		outer = entry;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return doInBackground((SkyDriveEntry[]) params);
	}

	/**
	 * Reads the shared read link of the first entry. Errors go to fail() and null is returned. A
	 * reply without "link" yields "".
	 */
	protected String doInBackground(SkyDriveEntry... params) {
		SkyDriveEntry entry = params[0];
		String url = null;
		try {
			url = SkyDriveConnection.ExcuteHelper.get(entry.mAuthen.getConnectClient(), entry.mSkyDriveId
					+ "/shared_read_link").optString("link");
		} catch (Exception e) {
			fail(e);
		}
		return url;
	};
}
