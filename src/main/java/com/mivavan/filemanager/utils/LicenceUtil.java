/*
 * Tracks a trial period from a first-use timestamp kept both in default shared preferences and in
 * a properties file on external storage. isExpire reads the preference; when it is absent, it
 * consults the storage file, creating the file with the current time if needed, then copies the
 * timestamp it ended up with into preferences. A cleared preference is therefore restored from the
 * file. A stored timestamp older than the trial period, or one that cannot be parsed, counts as
 * expired. The timestamp passes through encrypt and decrypt on every write and read, and all state
 * is static, shared by every caller.
 */
package com.mivavan.filemanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class LicenceUtil {
	private static String KEY_LICENCE = "system.licence.value";
	/**
	 * Fifteen days in milliseconds: 15 × 24 × 3600 × 1000 = 1,296,000,000, which still fits in an
	 * int before widening to long.
	 */
	private static long trial_period = (15 * 24 * 3600 * 1000);
	/**
	 * The value writeDataOnPref copies into preferences. It starts as the class-load time and is
	 * replaced when the storage file is read or written, so whichever of those ran last decides
	 * what preferences receive.
	 */
	private static long decodedSDCardDate = System.currentTimeMillis();

	/**
	 * With no stored timestamp, returns the full trial period; otherwise returns the milliseconds
	 * elapsed since the stored timestamp, or 0 if it cannot be parsed.
	 */
	public static long timeRemain(Context context) {
		long result = 0;
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		String date = pref.getString(KEY_LICENCE, null);
		if (date == null) {
			result = trial_period;
		} else {
			String decodeDate = decrypt(date);
			try {
				long ldate = Long.parseLong(decodeDate);
				result =  System.currentTimeMillis() - ldate;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static boolean isExpire(Context context) {
		boolean expire = false;
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		String date = pref.getString(KEY_LICENCE, null);
		if (date == null) {
			// Only this branch writes the preference, and only after checkLicenceInSdCard has set
			// decodedSDCardDate.
			expire = checkLicenceInSdCard(context);
			writeDataOnPref(pref);
		} else {
			String decodeDate = decrypt(date);
			try {
				long ldate = Long.parseLong(decodeDate);
				// For example, a value stored at T and read at T plus 16 days exceeds the 15-day
				// period and counts as expired.
				if (System.currentTimeMillis() - ldate > trial_period)
					expire = true;
			} catch (Throwable e) {
				expire = true;
				e.printStackTrace();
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
	 * Returns true only when the file holds a timestamp older than the trial period or one that
	 * fails to parse. A missing file or missing key is written fresh and counts as not expired, as
	 * does any I/O error.
	 */
	private static boolean checkLicenceInSdCard(Context context) {
		boolean flag = false;
		File sdCardDir = Environment.getExternalStorageDirectory();
		if (sdCardDir != null) {
			try {
				String path = sdCardDir.getAbsolutePath()
						+ "/Android/.android.system.dat";
				File licenceFile = new File(path);
				if (licenceFile.isFile()) {
					Properties prop = new Properties();
					prop.load(new FileInputStream(licenceFile));
					String date = prop.getProperty(KEY_LICENCE);
					if (date == null) {
						// write data
						writeDataOnSDCard(path);
					} else {
						// check trial
						String decodeDate = decrypt(date);
						try {
							decodedSDCardDate = Long.parseLong(decodeDate);
							if (System.currentTimeMillis() - decodedSDCardDate > trial_period)
								flag = true;
						} catch (Throwable e) {
							flag = true;
							e.printStackTrace();
						}
					}
				} else {
					// create and write data
					writeDataOnSDCard(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	private static void writeDataOnSDCard(String path) {
		try {
			// Updates the shared timestamp before writing, so writeDataOnPref later stores the
			// same value that goes into the file.
			decodedSDCardDate = System.currentTimeMillis();
			Properties prop = new Properties();
			String date = Long.toString(decodedSDCardDate);
			String encryptedDate = encrypt(date);
			prop.setProperty(KEY_LICENCE, encryptedDate);
			FileOutputStream fos = new FileOutputStream(path);
			prop.save(fos, "Android System File");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static String encrypt(String text) {
		return text;
	}

	private static String decrypt(String text) {
		return text;
	}
}
