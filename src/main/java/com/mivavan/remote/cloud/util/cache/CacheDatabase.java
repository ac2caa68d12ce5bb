/*
 * Base for the SQLite store behind the cloud cache: subclasses implement Open(), which must set
 * mDatabase because every method here uses it. The constructor calls Open(), so it runs before any
 * subclass field initialisers.
 */
package com.mivavan.remote.cloud.util.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.remote.cloud.util.cache.CloudCacheManager.CloudCacheRecord;

import java.util.ArrayList;

public abstract class CacheDatabase {
	protected Context mContext;
	protected SQLiteOpenHelper mHelper;
	protected SQLiteDatabase mDatabase;

	protected CacheDatabase(Context context) {
		mContext = context;
		Open();
	}
	
	public abstract void Open();

	public ArrayList<CloudCacheRecord> getCacheRecords(String WHERE, String[] ARGS) {
		// Selects columns in the order id, key, version, data path to match the getLong/getString
		// indexes below. The uid column is not selected, so returned records have a null uid. A
		// null WHERE returns every row.
		Cursor cur = mDatabase.query(CacheTables.DATA_CACHE.TABLE, MiscUtils.genArgs(CacheTables.DATA_CACHE.COL_ID,
				CacheTables.DATA_CACHE.COL_KEY, CacheTables.DATA_CACHE.COL_VERSION, CacheTables.DATA_CACHE.COL_DATA_PATH), WHERE, ARGS,
				null, null, null);
		ArrayList<CloudCacheRecord> records = new ArrayList<CloudCacheRecord>();
		if (cur != null && cur.moveToFirst()) {
			do {
				CloudCacheRecord record = new CloudCacheRecord();
				record.id = cur.getLong(0);
				record.key = cur.getString(1);
				record.version = cur.getString(2);
				record.dataPath = cur.getString(3);
				records.add(record);
			} while (cur.moveToNext());
		}
		// The cursor is closed on both the empty and the non-empty path.
		MiscUtils.tryClose(cur);

		return records;
	}

	public long saveCache(CloudCacheRecord cache) {
		// SQLiteDatabase.insert returns the new row id, or -1 on failure; CloudCacheManager relies
		// on that -1.
		return mDatabase.insert(CacheTables.DATA_CACHE.TABLE, null, CacheTables.DATA_CACHE.genValues(cache));
	}
	
	public void deleteCache(long id) {
		mDatabase.delete(CacheTables.DATA_CACHE.TABLE, CacheTables.DATA_CACHE.COL_ID + "=?", MiscUtils.genArgs(id));
	}
	
	public void clearCache(String uid) {
		mDatabase.delete(CacheTables.DATA_CACHE.TABLE, CacheTables.DATA_CACHE.COL_UID + "=?", MiscUtils.genArgs(uid));
	}
}
