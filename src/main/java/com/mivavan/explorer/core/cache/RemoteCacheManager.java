/*
 * Tracks files fetched for a remote account, keyed by uid and key joined with a slash. Each
 * entry's version and local data path are kept both in a map and in the remote cache table. The
 * singleton loads every stored row into the map when it is created, so lookups never touch the
 * database. getCache returns the file only when the versions do not conflict and the file still
 * exists. A conflicting version deletes the record, its row and its file.
 */
package com.mivavan.explorer.core.cache;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RemoteCacheManager extends ContextWrapper {

    private static RemoteCacheManager instance;

    private RemoteCacheManager(Context context) {
        super(context.getApplicationContext());
        ArrayList<RemoteCacheManager.RemoteCacheRecord> cacheRecords = CacheDatabase.REMOTE.getRemoteCacheRecords(this, null, null);
        for (RemoteCacheManager.RemoteCacheRecord record : cacheRecords) {
            mCacheMap.put(record.key, record);
        }
    }

    public static RemoteCacheManager getInstance(Context context) {
        synchronized (RemoteCacheManager.class) {
            if (instance == null) {
                instance = new RemoteCacheManager(context);
            }
        }
        return instance;
    }


    /**
     * Example: uid "42" and key "docs/a.pdf" give "42/docs/a.pdf". This combined string is what
     * the map and the stored key column hold.
     */
    private static String key(String uid, String key) {
        return uid + "/" + key;
    }


    public void deleteCache(RemoteCacheManager.RemoteCacheRecord record) {
        CacheDatabase.REMOTE.deleteRemoteCache(this, record.id);
        mCacheMap.remove(record.key);
        record.deleteCacheFile();
    }


    /**
     * Returns null when no record exists, when the versions conflict, or when the file is gone
     * from disk. A missing file does not remove the record.
     */
    public File getCache(String uid, String key, String version) {
        final RemoteCacheManager.RemoteCacheRecord record = mCacheMap.get(key(uid, key));
        if (record != null) {
            if (!isExpired(record, version)) {
                final File dataFile = new File(record.dataPath);
                if (dataFile.exists()) return dataFile;
            }
        }
        return null;
    }

    /**
     * Checks whether the record has expired, deleting it if so.
     * @param record cache record
     * @param onlineVersion current online version
     * @return <b>true</b> if expired
     */
    public boolean isExpired(RemoteCacheManager.RemoteCacheRecord record, String onlineVersion) {
        // An empty or null version on either side never expires a record. Only two non-empty,
        // different versions do, for example "3" stored and "4" online.
        if (!TextUtils.isEmpty(record.version) &&
                !TextUtils.isEmpty(onlineVersion) &&
                !record.version.equals(onlineVersion)) {
            deleteCache(record);
            return true;
        } else return false;
    }

    /**
     * Saving the same uid and key again removes the earlier row and replaces the map entry.
     */
    public void saveCache(String uid, String key, String onlineVersion, String dataPath) {
        RemoteCacheManager.RemoteCacheRecord record = new RemoteCacheManager.RemoteCacheRecord();
        record.uid = uid;
        record.key = key(uid, key);
        record.version = onlineVersion;
        record.dataPath = dataPath;

        // Removing the old entry before the insert means the map never keeps it, even if the new
        // insert fails with -1. Its row is deleted, but its data file is left on disk.
        final RemoteCacheManager.RemoteCacheRecord previous = mCacheMap.remove(record.key);
        if (previous != null) {
            CacheDatabase.REMOTE.deleteRemoteCache(this, previous.id);
        }
        record.id = CacheDatabase.REMOTE.saveRemoteCache(this, record);
        if (record.id != -1) {
            mCacheMap.put(record.key, record);
        }
    }

    /**
     * Keys are the combined uid/key strings that key() produces.
     */
    private HashMap<String, RemoteCacheManager.RemoteCacheRecord> mCacheMap = new HashMap<String, RemoteCacheManager.RemoteCacheRecord>();

    static class RemoteCacheRecord {
        long id;

        String uid;
        String key;

        String version;

        String dataPath;

        void deleteCacheFile() {
            try {
                File f = new File(dataPath);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
            }
        }
    }
}
