/*
 * Tracks a 15-day trial from a start timestamp kept in the default shared preferences, with a copy
 * in a properties file under external storage. isExpire reads the preference; when it is missing,
 * it checks or creates the file and then copies the file's date, or the current time, into the
 * preference. encrypt and decrypt return their input unchanged, so dates are stored as plain
 * millisecond strings.
 */
package com.mivavan.explorer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class LicenceUtil {
	/**
	 * 15 days in milliseconds: 15 × 24 × 60 × 60 × 1000 = 1,296,000,000.
	 */
	private static long trial_period = 15L * 24L * 60L * 60L *1000L;
	private static String KEY_LICENCE = "system.licence.value";
	/**
	 * Starts as the class-load time; checkLicenceInSdCard replaces it with the file's date or with
	 * the time it writes a new file, and writeDataOnPref stores whatever it holds at that moment.
	 */
	private static long decodedSDCardDate = System.currentTimeMillis();

	/**
	 * With no stored date, returns the whole trial period; otherwise returns the milliseconds
	 * elapsed since the stored date, or 0 when it cannot be parsed.
	 */
	public static long timeRemain(Context context) {
		SharedPreferences pref;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String date = pref.getString(KEY_LICENCE, null);
		if (date == null) {
			return trial_period;
		} else {
			String decodeDate = decrypt(date);
			try {
				long ldate = Long.parseLong(decodeDate);
				return System.currentTimeMillis() - ldate ;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return 0;
	}

	public static boolean isExpire(Context context) {
		boolean expire = true;
		SharedPreferences pref;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		String date = pref.getString(KEY_LICENCE, null);
		// With no preference, the result comes from the file check, and the preference is written
		// afterwards whatever that check returned.
		if (date == null) {
			// licence in pref is empty, check in sdcard
			expire = checkLicenceInSdCard(context);
			//also write data in shared pref
			writeDataOnPref(pref);
		} else {
			String decodeDate = decrypt(date);
			try {
				long ldate = Long.parseLong(decodeDate);
				// Expired only when more than trial_period has passed; exactly 15 days still
				// counts as valid.
				if (System.currentTimeMillis() - ldate > trial_period) {
					expire = true;
				} else {
					expire = false;
				}
			} catch (Throwable t) {
				expire = true;
				t.printStackTrace();
			}
		}
		return expire;
	}

	private static void writeDataOnPref(SharedPreferences pref) {
		String date = Long.toString(decodedSDCardDate);
		String encryptedDate = encrypt(date);
		pref.edit().putString(KEY_LICENCE, encryptedDate).commit();
	}

	/**
	 * Returns false when storage is missing, when the file is new or lacks the key, or when an I/O
	 * error occurs; only a stored date older than the trial or one that fails to parse returns
	 * true.
	 */
	private static boolean checkLicenceInSdCard(Context context) {
		boolean expired = false;
		File sdCardDir = null;
		sdCardDir = Environment.getExternalStorageDirectory();
		try {
			if (sdCardDir != null) {
				String path = sdCardDir.getAbsolutePath()
						+ "/Android/.android.system.dat";
				File licenceFile = new File(path);
				if (licenceFile.isFile()) {
					Properties prop = new Properties();
					prop.load(new FileInputStream(licenceFile));
					String date = prop.getProperty(KEY_LICENCE);
					if (date == null) {
						//write date into this file
						writeDataOnSDCard(path);
					} else {
						String decodeDate = decrypt(date);
						try {
							decodedSDCardDate = Long.parseLong(decodeDate);
							expired = !(System.currentTimeMillis()
									- decodedSDCardDate <= trial_period);
						} catch (Throwable t) {
							expired = true;
							t.printStackTrace();
						}
					}
				} else {
					//create file and write data on file
					writeDataOnSDCard(path);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return expired;
	}

	private static void writeDataOnSDCard(String path) {
		try {
			decodedSDCardDate = System.currentTimeMillis();
			Properties prop = new Properties();
			String date = Long.toString(decodedSDCardDate);
			String encryptedDate = encrypt(date);
			prop.setProperty(KEY_LICENCE, encryptedDate);

			FileOutputStream fos = new FileOutputStream(path);
			prop.save(fos, "Android System File");
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	private static String encrypt(String s) {
		return s;
	}

	private static String decrypt(String s) {
		return s;
	}

}
