/*
 * Defines the name and columns of the single cache table, plus helpers to create it, drop it, and
 * turn a CloudCacheRecord into insert values.
 */
package com.mivavan.remote.cloud.util.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.mivavan.remote.cloud.util.cache.CloudCacheManager.CloudCacheRecord;

public class CacheTables {
	public static class DATA_CACHE {
		public static final String TABLE = "CacheDB";
		public static final String COL_ID = "_id";
		public static final String COL_UID = "cache_uid";
		public static final String COL_VERSION = "cache_version";
		public static final String COL_KEY = "cache_key";
		public static final String COL_DATA_PATH = "cache_data_path";

		public static void setupTable(SQLiteDatabase db) {
			// _id is an autoincrementing integer key; uid, key, version and data path are all
			// TEXT.
			db.execSQL(String.format(
					"CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT,%s TEXT)",
					TABLE, COL_ID, COL_UID, COL_KEY, COL_VERSION, COL_DATA_PATH));
		}

		public static void drop(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		}

		public static ContentValues genValues(CloudCacheRecord cache) {
			// The id is left out so SQLite assigns it on insert.
			ContentValues values = new ContentValues();
			values.put(COL_UID, cache.uid);
			values.put(COL_KEY, cache.key);
			values.put(COL_VERSION, cache.version);
			values.put(COL_DATA_PATH, cache.dataPath);
			return values;
		}
	}
}
