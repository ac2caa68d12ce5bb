package com.mivavan.explorer.core.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens cache.db at schema version 1.
 */
class CacheDatabase$DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "cache.db";
    private static final int DATABASE_VERSION = 1;

    CacheDatabase$DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when cache.db does not exist yet, and creates all three tables together.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        CacheTables$CACHE.setupTable(db);
        CacheTables$REMOTE_CACHE.setupTable(db);

        CacheTables$DROPBOX_CACHE.setupTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
