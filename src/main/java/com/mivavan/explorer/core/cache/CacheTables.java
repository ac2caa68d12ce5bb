/*
 * Defines the table and column names, CREATE TABLE statements and ContentValues builders for the
 * three cache tables that CacheDatabase opens. Each setupTable runs from the database helper's
 * onCreate. Each genValues turns a record or h entry into a row and leaves _id for SQLite to
 * assign. The queries in CacheDatabase use these same column names, so renaming one changes both
 * the schema and every lookup.
 */
package com.mivavan.explorer.core.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import com.mivavan.explorer.core.fs.cloud.dropbox.AndroidDropboxAPI;
import com.dropbox.client2.h;

public class CacheTables {

    /**
     * Inherits _ID from BaseColumns and uses it as the autoincrement primary key.
     */
    static class CACHE implements BaseColumns {
        static final String TABLE = "CacheTbl";

        static String _KEY = "cacheKey";

        static final String TIMESTAMP = "timestamp";

        static final String CACHEPATH = "cachePath";

        /**
         * IF NOT EXISTS makes a repeat call on an existing database harmless.
         */
        static void setupTable(SQLiteDatabase db) {
            final String createTbl = String
                    .format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s INTEGER, %s TEXT)",
                            TABLE, _ID,  _KEY, TIMESTAMP,
                            CACHEPATH);
            db.execSQL(createTbl);
        }

        /**
         * The timestamp goes into an INTEGER column and is read back with getLong.
         */
        static ContentValues genValues(CacheManager.CacheRecord record) {

            final ContentValues cv = new ContentValues();
            cv.put(_KEY,  record.key);
            cv.put(TIMESTAMP, record.timeStamp);
            cv.put(CACHEPATH, record.cachePath);
            return cv;
        }
    }

    static class REMOTE_CACHE implements BaseColumns{
        static final String TABLE = "RemoteCacheTbl";

        static final String CACHE_UID = "cache_uid";
        static final String CACHE_KEY = "cache_key";
        static final String CACHE_VERSION = "cache_version";
        static final String CACHE_DATA_PATH = "cache_data_path";

        /**
         * The uid column sits between _id and the key, but the REMOTE query projects by name, so
         * this order does not affect its cursor indices.
         */
        static void setupTable(SQLiteDatabase db) {
            final String createTbl = String
                    .format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT,%s TEXT)",
                            TABLE, _ID,  CACHE_UID,  CACHE_KEY, CACHE_VERSION,
                            CACHE_DATA_PATH);
            db.execSQL(createTbl);
        }

        /**
         * _ID is omitted so SQLite assigns it. The uid column is written here but never read back by
         * CacheDatabase.REMOTE.
         */
        static ContentValues genValues(RemoteCacheManager.RemoteCacheRecord record) {

            final ContentValues cv = new ContentValues();
            cv.put(CACHE_UID, record.uid);
            cv.put(CACHE_KEY,  record.key);
            cv.put(CACHE_VERSION, record.version);
            cv.put(CACHE_DATA_PATH, record.dataPath);
            return cv;
        }
    }

    /**
     * Does not implement BaseColumns, so its primary key column name is written literally as _id
     * in setupTable.
     */
    static class DROPBOX_CACHE {
        static final String CACHE_TABLE = "DropboxCacheDB";

        static final String CACHE_UID = "cache_uid";

        static final String DB_PATH = "dropbox_path";

        static final String DB_PARENT = "dropbox_parent";

        static final String DB_ISDIR = "dropbox_isdir";

        static final String DB_SIZE = "dropbox_size";

        static final String DB_TIME = "dropbox_time";

        static final String DB_THUMBABLE = "dropbox_thumbable";

        static final String DB_VERSION = "dropbox_version";

        static final String DB_HASH = "dropbox_hash";

        /**
         * One row per account uid and path. The parent value is kept in its own column so that a
         * folder's children can be found by an equality match on it. The flags and the size are
         * stored as integers.
         */
        static void setupTable(SQLiteDatabase db) {
            final String createTbl = String
                    .format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT, %s TEXT, " +
                            " %s INTEGER DEFAULT 0, %s INTEGER DEFAULT 0, %s TEXT, %s INTERGER DEFAULT 0, %s TEXT, %s TEXT)",
                    CACHE_TABLE, "_id",
                    CACHE_UID,
                    DB_PATH,
                    DB_PARENT,
                    DB_ISDIR,
                    DB_SIZE,
                    DB_TIME,
                    DB_THUMBABLE,
                    DB_VERSION,
                    DB_HASH);
                    db.execSQL(createTbl);
        }

        /**
         * Maps h to columns: g to path, b() to parent, d and m to 1 or 0, a to size, e to time, l
         * to version and field b to hash. getCachedChilds reads the same fields back by position.
         */
        static ContentValues genValues(h e, AndroidDropboxAPI api) {

            final ContentValues cv = new ContentValues();

            cv.put(CACHE_UID, api.getUid());
            cv.put(DB_PATH, e.g);
            cv.put(DB_PARENT, e.b());
            cv.put(DB_ISDIR, e.d ? 1 : 0);
            cv.put(DB_SIZE, e.a);
            cv.put(DB_TIME, e.e);
            cv.put(DB_THUMBABLE, e.m ? 1 : 0);
            cv.put(DB_VERSION, e.l);
            cv.put(DB_HASH, e.b);
            return cv;
        }
    }
}
