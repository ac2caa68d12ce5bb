/*
 * Keeps an in-memory map from the combined "uid/key" string to its cache record, loaded once from
 * CacheDatabase and kept in step with it on save and delete. initialize must run before
 * getInstance returns anything but null, and only the first initialize call creates the instance.
 * getCache returns a file only when a record exists, isExpired passes, and the file still exists
 * on disk.
 */
package com.mivavan.remote.cloud.util.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CloudCacheManager {
	private static CloudCacheManager instance;
	private HashMap<String, CloudCacheRecord> mCacheMap;
	private CacheDatabase mDb;

	public static void initialize(Context context, CacheDatabase db) {
		if (instance == null) {
			synchronized (CloudCacheManager.class) {
				instance = new CloudCacheManager(context, db);
			}
		}
	}

	public static CloudCacheManager getInstance() {
		return instance;
	}

	private CloudCacheManager(Context context, CacheDatabase db) {
		mCacheMap = new HashMap<String, CloudCacheRecord>();
		mDb = db;
		// Stored keys already carry the uid prefix written by saveCache, so they can be used as
		// map keys directly.
		ArrayList<CloudCacheRecord> records = mDb.getCacheRecords(null, null);
		for (CloudCacheRecord record : records) {
			mCacheMap.put(record.key, record);
		}
	}

	public CacheDatabase getDb() {
		return mDb;
	}

	public File getCache(String uid, String key, String version) {
		CloudCacheRecord record = mCacheMap.get(key(uid, key));
		if (record != null && !isExpired(record, version)) {
			File file = new File(record.dataPath);
			if (file.exists()) {
				return file;
			}
		}
		return null;
	}

	public void saveCache(String uid, String key, String version, String dataPath) {
		CloudCacheRecord record = new CloudCacheRecord();
		record.uid = uid;
		record.key = key(uid, key);
		record.version = version;
		record.dataPath = dataPath;
		CloudCacheRecord old = mCacheMap.get(record.key);
		// The new row is inserted before the old one is removed. If the insert fails with -1, the
		// old record, row and file are left as they were.
		record.id = mDb.saveCache(record);
		if (record.id != -1) {
			if (old != null) {
				mDb.deleteCache(old.id);
				// Re-saving to the same path keeps the file, since it now holds the new data.
				if (!TextUtils.equals(old.dataPath, dataPath)) {
					old.deleteCacheFile();
				}
			}
			mCacheMap.put(record.key, record);
		}
	}

	// A version mismatch deletes the stale record and its file
	public boolean isExpired(CloudCacheRecord record, String version) {
		boolean b = false;
		// An empty version on either side counts as a match; for example, a record with version
		// "3" looked up with "" is kept.
		if (!TextUtils.isEmpty(record.version) && !TextUtils.isEmpty(version)) {
			if (!record.version.equals(version)) {
				deleteCache(record);
				b = true;
			}
		}
		return b;
	}

	public void deleteCache(CloudCacheRecord record) {
		mDb.deleteCache(record.id);
		mCacheMap.remove(record.key);
		record.deleteCacheFile();
	}

	public void clearCache(String uid) {
		String WHERE = CacheTables.DATA_CACHE.COL_UID + "=?";
		String[] ARGS = { uid };
		// The uid's rows are read first so their files can be deleted before the rows themselves
		// are removed.
		ArrayList<CloudCacheRecord> records = mDb.getCacheRecords(WHERE, ARGS);
		for (CloudCacheRecord record : records) {
			record.deleteCacheFile();
		}
		mDb.clearCache(uid);
	}

	private static String key(String uid, String key) {
		// For example, uid "u1" and key "a.jpg" give "u1/a.jpg".
		return uid + "/" + key;
	}

	public static class CloudCacheRecord {
		public long id;
		public String uid;
		public String version;
		public String key;
		public String dataPath;

		public void deleteCacheFile() {
			// Any failure while deleting is ignored, so a missing or locked file does not stop the
			// caller.
			try {
				File file = new File(dataPath);
				if (file.exists()) {
					new File(dataPath).delete();
				}
			} catch (Exception e) {
			}
		}
	}

}
