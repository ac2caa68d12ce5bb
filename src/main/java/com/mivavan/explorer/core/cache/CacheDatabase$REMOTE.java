package com.mivavan.explorer.core.cache;

import android.content.Context;
import android.database.Cursor;

import com.mivavan.explorer.core.util.MiscUtils;

import java.util.ArrayList;

/**
 * Row access for the remote file cache table behind RemoteCacheManager.
 */
class CacheDatabase$REMOTE {
    /**
     * Deletes by row id only.
     */
    static void deleteRemoteCache(Context context, long id) {
        CacheDatabase db = CacheDatabase.getInstance(context);
        db.mDatabase.delete(CacheTables$REMOTE_CACHE.TABLE, CacheTables$REMOTE_CACHE._ID + "=?", MiscUtils.genArgs(id));
    }

    /**
     * Null selection returns every row. The uid column is not read, so records loaded here keep
     * uid null.
     */
    static ArrayList<RemoteCacheManager$RemoteCacheRecord> getRemoteCacheRecords(Context context, String selection, String[] selectionArgs) {
        CacheDatabase db = CacheDatabase.getInstance(context);
        final Cursor cursor = db.mDatabase.query(CacheTables$REMOTE_CACHE.TABLE, MiscUtils.genArgs(
                CacheTables$REMOTE_CACHE._ID,
                CacheTables$REMOTE_CACHE.CACHE_KEY,
                CacheTables$REMOTE_CACHE.CACHE_VERSION,
                CacheTables$REMOTE_CACHE.CACHE_DATA_PATH), selection, selectionArgs, null, null, null);
        ArrayList<RemoteCacheManager$RemoteCacheRecord> list = new ArrayList<RemoteCacheManager$RemoteCacheRecord>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                RemoteCacheManager$RemoteCacheRecord item = new RemoteCacheManager$RemoteCacheRecord();
                item.id = cursor.getLong(0);
                item.key = cursor.getString(1);
                item.version = cursor.getString(2);
                item.dataPath = cursor.getString(3);
                list.add(item);
            } while (cursor.moveToNext());
        }
        MiscUtils.tryClose(cursor);
        return list;
    }

    /**
     * Returns the new row id, or -1 on failure. Callers leave the record out of their map on -1.
     */
    static long saveRemoteCache(Context context, RemoteCacheManager$RemoteCacheRecord cacheRecord) {
        CacheDatabase db = CacheDatabase.getInstance(context);
        return db.mDatabase.insert(CacheTables$REMOTE_CACHE.TABLE, null, CacheTables$REMOTE_CACHE.genValues(cacheRecord));
    }
}
