package com.mivavan.explorer.core.cache;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Process-wide holder of the single writable cache.db connection, shared by the LOCAL, REMOTE and
 * DROPBOX helpers.
 */
public class CacheDatabase extends ContextWrapper {

    private SQLiteOpenHelper mHelper;

    SQLiteDatabase mDatabase;

    private static CacheDatabase mInstance;

    private CacheDatabase(Context context) {
        super(context);
        mHelper = new CacheDatabase$DatabaseHelper(this);
        // Opened once here; on first run this call also creates the file and its tables.
        mDatabase = mHelper.getWritableDatabase();
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    static CacheDatabase getInstance(Context context) {
        synchronized (CacheDatabase.class) {
            if (mInstance == null) {
                mInstance = new CacheDatabase(context);
            }
        }
        return mInstance;
    }
}
