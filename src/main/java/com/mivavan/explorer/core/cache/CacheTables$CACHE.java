package com.mivavan.explorer.core.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * Schema for bitmap cache rows. _ID comes from BaseColumns.
 */
class CacheTables$CACHE implements BaseColumns {
    static final String TABLE = "CacheTbl";

    static String _KEY = "cacheKey";

    static final String TIMESTAMP = "timestamp";

    static final String CACHEPATH = "cachePath";

    static void setupTable(SQLiteDatabase db) {
        final String createTbl = String
                .format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s INTEGER, %s TEXT)",
                        TABLE, _ID,  _KEY, TIMESTAMP,
                        CACHEPATH);
        db.execSQL(createTbl);
    }

    /**
     * _ID is left out, so SQLite assigns it on insert.
     */
    static ContentValues genValues(CacheManager$CacheRecord record) {

        final ContentValues cv = new ContentValues();
        cv.put(_KEY,  record.key);
        cv.put(TIMESTAMP, record.timeStamp);
        cv.put(CACHEPATH, record.cachePath);
        return cv;
    }
}
