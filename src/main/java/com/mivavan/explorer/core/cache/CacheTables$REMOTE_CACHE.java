package com.mivavan.explorer.core.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Schema for remote file cache rows. RemoteCacheManager compares the version strings stored here.
 */
class CacheTables$REMOTE_CACHE implements BaseColumns{
    static final String TABLE = "RemoteCacheTbl";

    static final String CACHE_UID = "cache_uid";
    static final String CACHE_KEY = "cache_key";
    static final String CACHE_VERSION = "cache_version";
    static final String CACHE_DATA_PATH = "cache_data_path";

    static void setupTable(SQLiteDatabase db) {
        final String createTbl = String
                .format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT,%s TEXT)",
                        TABLE, _ID,  CACHE_UID,  CACHE_KEY, CACHE_VERSION,
                        CACHE_DATA_PATH);
        db.execSQL(createTbl);
    }

    /**
     * _ID is omitted so SQLite assigns it. The uid column is written here but never read back by
     * CacheDatabase$REMOTE.
     */
    static ContentValues genValues(RemoteCacheManager$RemoteCacheRecord record) {

        final ContentValues cv = new ContentValues();
        cv.put(CACHE_UID, record.uid);
        cv.put(CACHE_KEY,  record.key);
        cv.put(CACHE_VERSION, record.version);
        cv.put(CACHE_DATA_PATH, record.dataPath);
        return cv;
    }
}
