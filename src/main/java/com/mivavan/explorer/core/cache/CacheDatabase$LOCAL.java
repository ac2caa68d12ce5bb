package com.mivavan.explorer.core.cache;

import android.content.Context;
import android.database.Cursor;

import com.mivavan.explorer.core.util.MiscUtils;

import java.util.ArrayList;

/**
 * Row access for the bitmap cache table behind CacheManager.
 */
class CacheDatabase$LOCAL {
    static void deleteCache(Context context, long id) {
        CacheDatabase db = CacheDatabase.getInstance(context);
        db.mDatabase.delete(CacheTables$CACHE.TABLE, CacheTables$CACHE._ID + "=?", MiscUtils.genArgs(id));
    }

    /**
     * Selection and args go straight to query, and null for both returns every row. Always returns
     * a list, which is empty when nothing matches.
     */
    static ArrayList<CacheManager$CacheRecord> getCacheRecords(Context context, String selection, String[] selectionArgs) {
        CacheDatabase db = CacheDatabase.getInstance(context);
        final Cursor cursor = db.mDatabase.query(CacheTables$CACHE.TABLE, MiscUtils.genArgs(CacheTables$CACHE._ID, CacheTables$CACHE._KEY, CacheTables$CACHE.TIMESTAMP, CacheTables$CACHE.CACHEPATH), selection, selectionArgs, null, null, null);
        ArrayList<CacheManager$CacheRecord> list = new ArrayList<CacheManager$CacheRecord>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                CacheManager$CacheRecord item = new CacheManager$CacheRecord();
                item.id = cursor.getLong(0);
                item.key = cursor.getString(1);
                item.timeStamp = cursor.getLong(2);
                item.cachePath = cursor.getString(3);
                list.add(item);
            } while (cursor.moveToNext());
        }
        MiscUtils.tryClose(cursor);
        return list;
    }

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    static long saveCache(Context context, CacheManager$CacheRecord cacheRecord) {
        CacheDatabase db = CacheDatabase.getInstance(context);
        return db.mDatabase.insert(CacheTables$CACHE.TABLE, null, CacheTables$CACHE.genValues(cacheRecord));
    }
}
