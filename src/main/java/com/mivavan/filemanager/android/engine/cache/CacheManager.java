/*
 * Keeps an in-memory index of byte caches stored in ExplorerDatabase, keyed by a string that is
 * treated as a file path. initializeInstance builds the singleton, which loads every record from
 * the database and deletes those whose key file no longer exists. getCache returns data only when
 * the record's stored time stamp is not older than the one requested, and it deletes older records
 * during the lookup.
 */
package com.mivavan.filemanager.android.engine.cache;

import com.mivavan.filemanager.android.engine.database.ExplorerDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CacheManager {

	private static CacheManager instance;

	/**
	 * Returns null until initializeInstance has been called; calling initializeInstance again
	 * replaces the instance and reloads from the database.
	 */
	public static CacheManager getInstance() {
		return instance;
	}

	public static void initializeInstance() {
		instance = new CacheManager();
	}

	private HashMap<String, CacheRecord> mCacheMap;

	private CacheManager() {
		mCacheMap = new HashMap<String, CacheRecord>();

		ArrayList<CacheRecord> records = ExplorerDatabase.getInstance()
				.getCacheRecords();
		for (CacheRecord r : records) {
			mCacheMap.put(r.key, r);
		}

		checkExisted();
	}

	public void checkExisted() {
		// Stale records are collected first and deleted afterwards, because deleting removes them
		// from mCacheMap, which is being iterated.
		ArrayList<CacheRecord> shouldDelete = new ArrayList<CacheRecord>();
		for (CacheRecord r : mCacheMap.values()) {
			File keyFile = new File(r.key);
			if (!keyFile.exists()) {
				shouldDelete.add(r);
			}
		}

		for (int i = shouldDelete.size() - 1; i >= 0; i--) {
			deleteCache(shouldDelete.get(i));
		}
	}

	public byte[] getCache(String key, long timeStamp) {
		CacheRecord record = mCacheMap.get(key);

		// A record saved with stamp 1000 is returned for a request with 1000 or 900, but a request
		// with 1200 deletes it and returns null.
		if (record != null && !isExpired(record, timeStamp)) {
			return record.getData();
		}

		return null;
	}

	public void saveCache(String key, long timeStamp, byte[] data) {
		CacheRecord record = new CacheRecord();
		record.key = key;
		record.timeStamp = timeStamp;

		ExplorerDatabase db = ExplorerDatabase.getInstance();
		record.id = db.saveCache(key, timeStamp, data);

		// A database id of -1 means the save failed, so the map is updated only on success; saving
		// an existing key replaces its map entry.
		if (record.id != -1) {
			mCacheMap.put(record.key, record);
		}
	}

	public boolean isExpired(CacheRecord record, long timeStamp) {
		// As a side effect, an expired record is deleted from both the database and the map.
		boolean result = false;
		if (record.timeStamp < timeStamp) {
			deleteCache(record);
			result = true;
		}
		return result;
	}

	public void deleteCache(CacheRecord record) {
		record.delete();

		mCacheMap.remove(record.key);
	}
}
