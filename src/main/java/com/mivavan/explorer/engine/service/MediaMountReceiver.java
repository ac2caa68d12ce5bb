/*
 * Starts a scan of all documents through FileScannerService on every broadcast this receiver gets,
 * whatever its action.
 */
package com.mivavan.explorer.engine.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MediaMountReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		FileScannerService.startScanForAllDocument(context);
	}

}
