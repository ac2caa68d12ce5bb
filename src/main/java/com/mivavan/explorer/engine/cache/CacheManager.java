/*
 * Keeps an in-memory map of bitmap cache records, loaded once from the database when the instance
 * is built, and returns decoded bitmaps for a key as long as the caller's timestamp is not newer
 * than the stored one. Saving writes the bitmap to a file and adds a database row. Deleting
 * removes the file, the row and the map entry together. ExplorerDatabase must be initialized
 * before initializeInstance runs, and getInstance returns null until initializeInstance has been
 * called.
 */
package com.mivavan.explorer.engine.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mivavan.explorer.engine.database.ExplorerDatabase;
import com.mivavan.explorercore.util.CacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CacheManager {
	private ExplorerDatabase mDatabase;

	/**
	 * Holds one record per key; if the database holds two rows with the same key, the map keeps
	 * the last one read.
	 */
	private HashMap<String, CacheRecord> mCacheMap = new HashMap<String, CacheRecord>();

	private CacheManager() {
		mDatabase = ExplorerDatabase.getInstance();
		ArrayList<CacheRecord> records = mDatabase.getCacheRecords();
		for (CacheRecord record : records) {
			mCacheMap.put(record.key, record);
		}
	}

	public Bitmap getCache(String filePath, long timestamp) {
		CacheRecord record = mCacheMap.get(filePath);
		if (record != null) {
			// A record stamped 1000 that is asked for with 1500 counts as expired and yields null;
			// asked for with 1000 or less, its file is decoded.
			if (!isExpired(record, timestamp)) {
				return BitmapFactory.decodeFile(record.cachePath);
			} else
				deleteCache(record);
		}
		return null;
	}

	public void saveCache(Context context, String key, long timestamp,
			Bitmap data) {
		CacheRecord record = new CacheRecord();
		try {
			record.key = key;
			record.timeStamp = timestamp;
			record.cachePath = CacheUtils.genCache(context, data).getPath();
			// The record enters the map only when the insert returned a row id; an exception while
			// writing the file or the row is swallowed, so nothing is cached.
			record.id = ExplorerDatabase.getInstance().saveCache(record);
			if (record.id != -1)
				mCacheMap.put(record.key, record);
		} catch (Exception e) {
		}

	}

	public boolean isExpired(CacheRecord record, long timestamp) {
		boolean expired = false;
		if (record.timeStamp < timestamp) {
			deleteCache(record);
			expired = true;
		}
		return expired;
	}

	/**
	 * File deletion errors are ignored; the row and the map entry are removed whether or not the
	 * file went away.
	 */
	public void deleteCache(CacheRecord record) {
		try {
			File file = new File(record.cachePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
		mDatabase.deleteCache(record.id);
		mCacheMap.remove(record.key);
	}

	public static class CacheRecord {
		public String key;
		public long timeStamp;
		public String cachePath;
		public long id;
	}

	private static CacheManager instance;

	public static CacheManager getInstance() {
		return instance;
	}

	public static void initializeInstance() {
		instance = new CacheManager();
	}

}
