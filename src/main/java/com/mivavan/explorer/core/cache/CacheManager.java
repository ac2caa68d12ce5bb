/*
 * Keeps an in-memory map from key to CacheRecord that mirrors the local cache table and is loaded
 * in full when the singleton is built. Bitmaps are stored as files, and the table holds their
 * paths. saveCache writes the image file, inserts a row and replaces any older record for the same
 * key, deleting that record's row and file. getCache decodes the file only while the record's
 * timestamp is not older than the caller's minimum; an expired record is removed from the table,
 * the map and disk.
 */
package com.mivavan.explorer.core.cache;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mivavan.explorer.core.util.CacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.io.File;

public class CacheManager extends ContextWrapper {

    private static CacheManager instance;

    private CacheManager(Context context) {
        // Holds the application context, so the long-lived singleton does not keep the caller's
        // context alive.
        super(context.getApplicationContext());
        ArrayList<CacheManager.CacheRecord> cacheRecords = CacheDatabase.LOCAL.getCacheRecords(this, null, null);
        for (CacheManager.CacheRecord record : cacheRecords) {
            mCacheMap.put(record.key, record);
        }
    }

    public static CacheManager getInstance(Context context) {
        synchronized (CacheManager.class) {
            if (instance == null) {
                instance = new CacheManager(context);
            }
        }
        return instance;
    }


    public void deleteCache(CacheManager.CacheRecord record) {
        CacheDatabase.LOCAL.deleteCache(this, record.id);
        mCacheMap.remove(record.key);
        record.deleteCacheFile();
    }


    /**
     * Returns null when the key is unknown or the record has expired. Example: a record stamped
     * 100, asked for with minTimeStamp 150, is dropped and null is returned.
     */
    public Bitmap getCache(String key, long minTimeStamp) {
        final CacheManager.CacheRecord record = mCacheMap.get(key);
        if (record != null) {
            if (!isExpired(record, minTimeStamp)) {
                return BitmapFactory.decodeFile(record.cachePath);
            } else {
                deleteCache(record);
            }
        }
        return null;
    }

    /**
     * Not a pure check: an expired record is deleted as well as reported.
     */
    public boolean isExpired(CacheManager.CacheRecord record, long minTimeStamp) {
        if (record.timeStamp < minTimeStamp) {
            deleteCache(record);
            return true;
        } else return false;
    }

    /**
     * Any exception, such as a failed file write, is swallowed and leaves the map unchanged. A
     * failed insert returning -1 also keeps the previous record for the key.
     */
    public void saveCache(Context context, String nonNullKey, long timeStamp, Bitmap drawingCache) {
        CacheManager.CacheRecord record = new CacheManager.CacheRecord();
        try {
            record.key = nonNullKey;
            record.timeStamp = timeStamp;
            record.cachePath = CacheUtils.genCache(context, drawingCache).getPath();

            record.id = CacheDatabase.LOCAL.saveCache(this, record);
            if (record.id != -1) {
                CacheManager.CacheRecord old = mCacheMap.put(record.key, record);
                if (old != null) {
                    CacheDatabase.LOCAL.deleteCache(this, old.id);
                    old.deleteCacheFile();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * One record per key, with a new save replacing the old one. Access is not synchronized.
     */
    private final HashMap<String, CacheManager.CacheRecord> mCacheMap = new HashMap<String, CacheManager.CacheRecord>();

    static class CacheRecord {
        long id;

        String key;
        long timeStamp;
        String cachePath;

        void deleteCacheFile() {
            try {
                File f = new File(cachePath);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
            }
        }
    }
}
