/*
 * Keeps the CPU awake, and keeps Wi-Fi on for cloud or remote protocols, while copy threads run.
 */
package com.mivavan.explorer.core.fs.service;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.mivavan.explorer.core.ProtocolType;

public class WakeLockHelper {
	private PowerManager.WakeLock mWakelock;
	private WifiManager.WifiLock mWifilock;
	public WakeLockHelper(Context context){
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		mWakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifilock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
				getClass().getName());
	}
	void acquire(ProtocolType type){
		// The isHeld checks keep each lock acquired at most once however many threads start, so
		// the single release call at the end frees it.
		if (!mWakelock.isHeld()) {
			mWakelock.acquire();
		}

		if (type.isCloud() || type.isRemote()) {
			if (!mWifilock.isHeld()) {
				mWifilock.acquire();
			}
		}
	}
	void release(){
		if (mWakelock.isHeld()) {
			mWakelock.release();
		}
		if (mWifilock.isHeld()) {
			mWifilock.release();
		}
	}
}
