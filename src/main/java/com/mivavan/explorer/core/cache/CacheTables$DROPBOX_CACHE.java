package com.mivavan.explorer.core.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.mivavan.explorer.core.fs.cloud.dropbox.AndroidDropboxAPI;
import com.dropbox.client2.h;

/**
 * Schema for cached listing entries. The uid column keeps accounts apart within this one table.
 */
class CacheTables$DROPBOX_CACHE {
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

    static void setupTable(SQLiteDatabase db) {
        // The format arguments must stay in column order. _id is an autoincrement key and is not
        // part of SELECT.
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
     * Builds a full row for one entry. Booleans are stored as 1 or 0 to match the == 1 checks on
     * read. DB_PARENT takes the call e.b(), while DB_HASH takes the field e.b.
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
