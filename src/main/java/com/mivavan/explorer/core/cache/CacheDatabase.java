/*
 * Keeps one shared writable SQLite database and offers static helpers to query, insert, update and
 * delete rows in three cache tables: a local bitmap cache, a remote file cache and a Dropbox
 * listing cache. DatabaseHelper creates all three tables from the CacheTables schemas when the
 * database file is first opened. LOCAL and REMOTE turn cursor rows into the record classes of
 * CacheManager and RemoteCacheManager, and those managers call them. DROPBOX stores h entries per
 * account uid and parent folder. Its syncCache matches a fresh folder listing against the cached
 * rows and inserts, updates or deletes rows to bring them in line.
 */
package com.mivavan.explorer.core.cache;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.Cursor;
import com.mivavan.explorer.core.util.MiscUtils;
import java.util.ArrayList;
import android.text.TextUtils;
import com.mivavan.explorer.core.fs.cloud.dropbox.AndroidDropboxAPI;
import com.dropbox.client2.h;
import java.util.List;

/**
 * Extends ContextWrapper so the helper can be built with this object as its Context. The context
 * kept is the one from the first getInstance call, because the instance is static.
 */
public class CacheDatabase extends ContextWrapper {

    private SQLiteOpenHelper mHelper;

    /**
     * Package-private so the nested LOCAL, REMOTE and DROPBOX helpers can use it directly. It is
     * opened writable once, in the constructor.
     */
    SQLiteDatabase mDatabase;

    private static CacheDatabase mInstance;

    private CacheDatabase(Context context) {
        super(context);
        mHelper = new CacheDatabase.DatabaseHelper(this);
        // The first writable open of a missing cache.db runs DatabaseHelper.onCreate, so the
        // tables exist before any helper queries them.
        mDatabase = mHelper.getWritableDatabase();
    }

    /**
     * Creates the shared instance lazily under the class lock. Every later call returns that same
     * instance, whatever context it passes.
     */
    static CacheDatabase getInstance(Context context) {
        synchronized (CacheDatabase.class) {
            if (mInstance == null) {
                mInstance = new CacheDatabase(context);
            }
        }
        return mInstance;
    }

    static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "cache.db";
        /**
         * onUpgrade below does nothing, so a schema change in CacheTables reaches only databases
         * that are created afresh.
         */
        private static final int DATABASE_VERSION = 1;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each setupTable uses CREATE TABLE IF NOT EXISTS, so running this against existing
            // tables changes nothing.
            CacheTables.CACHE.setupTable(db);
            CacheTables.REMOTE_CACHE.setupTable(db);

            CacheTables.DROPBOX_CACHE.setupTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    static class LOCAL {
        /**
         * Deletes by primary key only. The file named by the record's cachePath stays on disk
         * unless the caller removes it.
         */
        static void deleteCache(Context context, long id) {
            CacheDatabase db = CacheDatabase.getInstance(context);
            db.mDatabase.delete(CacheTables.CACHE.TABLE, CacheTables.CACHE._ID + "=?", MiscUtils.genArgs(id));
        }

        /**
         * A null selection with null args returns every row, which is how CacheManager loads its
         * map at startup. The order of columns in the projection fixes the cursor indices 0 to 3
         * read below.
         */
        static ArrayList<CacheManager.CacheRecord> getCacheRecords(Context context, String selection, String[] selectionArgs) {
            CacheDatabase db = CacheDatabase.getInstance(context);
            final Cursor cursor = db.mDatabase.query(CacheTables.CACHE.TABLE, MiscUtils.genArgs(CacheTables.CACHE._ID, CacheTables.CACHE._KEY, CacheTables.CACHE.TIMESTAMP, CacheTables.CACHE.CACHEPATH), selection, selectionArgs, null, null, null);
            ArrayList<CacheManager.CacheRecord> list = new ArrayList<CacheManager.CacheRecord>();
            // A null cursor or a query with no matching rows gives an empty list, never null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CacheManager.CacheRecord item = new CacheManager.CacheRecord();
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
         * Returns the new row id, or -1 when SQLiteDatabase.insert fails. CacheManager only adds a
         * record to its map when the id is not -1.
         */
        static long saveCache(Context context, CacheManager.CacheRecord cacheRecord) {
            CacheDatabase db = CacheDatabase.getInstance(context);
            return db.mDatabase.insert(CacheTables.CACHE.TABLE, null, CacheTables.CACHE.genValues(cacheRecord));
        }
    }

    static class REMOTE {
        static void deleteRemoteCache(Context context, long id) {
            CacheDatabase db = CacheDatabase.getInstance(context);
            // Removes only the table row. RemoteCacheManager deletes the data file itself when
            // needed.
            db.mDatabase.delete(CacheTables.REMOTE_CACHE.TABLE, CacheTables.REMOTE_CACHE._ID + "=?", MiscUtils.genArgs(id));
        }

        static ArrayList<RemoteCacheManager.RemoteCacheRecord> getRemoteCacheRecords(Context context, String selection, String[] selectionArgs) {
            CacheDatabase db = CacheDatabase.getInstance(context);
            // Projection order gives the indices read below: 0 id, 1 combined key, 2 version, 3
            // data path.
            final Cursor cursor = db.mDatabase.query(CacheTables.REMOTE_CACHE.TABLE, MiscUtils.genArgs(
                    CacheTables.REMOTE_CACHE._ID,
                    CacheTables.REMOTE_CACHE.CACHE_KEY,
                    CacheTables.REMOTE_CACHE.CACHE_VERSION,
                    CacheTables.REMOTE_CACHE.CACHE_DATA_PATH), selection, selectionArgs, null, null, null);
            ArrayList<RemoteCacheManager.RemoteCacheRecord> list = new ArrayList<RemoteCacheManager.RemoteCacheRecord>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    RemoteCacheManager.RemoteCacheRecord item = new RemoteCacheManager.RemoteCacheRecord();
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

        static long saveRemoteCache(Context context, RemoteCacheManager.RemoteCacheRecord cacheRecord) {
            CacheDatabase db = CacheDatabase.getInstance(context);
            // Returns -1 on failure. RemoteCacheManager then leaves the record out of its map.
            return db.mDatabase.insert(CacheTables.REMOTE_CACHE.TABLE, null, CacheTables.REMOTE_CACHE.genValues(cacheRecord));
        }
    }

    public static class DROPBOX {

        /**
         * Projection for getCachedChilds, whose cursor indices 0 to 6 follow this order. It holds
         * the genValues columns except uid and parent.
         */
        private static final String[] SELECT = {
                CacheTables.DROPBOX_CACHE.DB_PATH,
                CacheTables.DROPBOX_CACHE.DB_ISDIR,
                CacheTables.DROPBOX_CACHE.DB_SIZE,
                CacheTables.DROPBOX_CACHE.DB_TIME,
                CacheTables.DROPBOX_CACHE.DB_THUMBABLE,
                CacheTables.DROPBOX_CACHE.DB_VERSION,
                CacheTables.DROPBOX_CACHE.DB_HASH};

        /**
         * Removes the row for one path under the account uid. Because rows are keyed by uid plus
         * path, rows of other accounts in the same table are untouched.
         */
        public static void deleteCache(Context context, h delete,
                                AndroidDropboxAPI api) {
            final String where = String.format("%s = ? AND %s = ?",
                    CacheTables.DROPBOX_CACHE.CACHE_UID,
                    CacheTables.DROPBOX_CACHE.DB_PATH);

            // Matches on the exact g value of the entry passed in. syncCache passes the cached
            // entry here, so the row deleted is the one spelled as stored.
            final String[] whereArgs = MiscUtils.genArgs(api.getUid(),
                    delete.g);

            final CacheDatabase db = CacheDatabase.getInstance(context);

            db.mDatabase.delete(CacheTables.DROPBOX_CACHE.CACHE_TABLE, where,
                    whereArgs);
        }

        /**
         * Scans from the end so that removing an item by index does not shift items not yet
         * visited. Compares g ignoring case, then removes and returns the first match found, or
         * returns null if none matches. syncCache depends on the removal: whatever is left in the
         * list afterwards is exactly the cached rows with no counterpart in the new listing.
         */
        public static h findAndRemove(List<h> list,
                                                     h find) {
            for (int i = list.size() - 1; i >= 0; i--) {
                h item = list.get(i);
                if (item.g.equalsIgnoreCase(find.g)) {
                    item = list.remove(i);
                    return item;
                }
            }
            return null;
        }

        /**
         * Returns the cached metadata entries under the given folder, or null if none are cached.
         */
        public static ArrayList<h> getCachedChilds(Context context,
                                                              String path, AndroidDropboxAPI api) {

            // Normalises the folder key so that "/Photos" and "/Photos/" query the same parent
            // value.
            if (!path.endsWith("/")) {
                path = path + "/";
            }

            final String where = String.format("%s = ? AND %s = ?",
                    CacheTables.DROPBOX_CACHE.CACHE_UID,
                    CacheTables.DROPBOX_CACHE.DB_PARENT);

            final String[] whereArgs = MiscUtils.genArgs(api.getUid(), path);

            final CacheDatabase db = CacheDatabase.getInstance(context);

            final Cursor cursor = db.mDatabase.query(
                    CacheTables.DROPBOX_CACHE.CACHE_TABLE, SELECT, where, whereArgs,
                    null, null, null);

            // Stays null when the cursor is null or empty, so callers must treat null as nothing
            // cached. syncCache checks for both null and size zero.
            ArrayList<h> entries = null;

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    entries = new ArrayList<h>();

                    do {
                        final h e = new h();
                        e.g = cursor.getString(0);
                        // genValues stores the flags as 1 or 0, and any other stored value reads
                        // back as false.
                        e.d = cursor.getInt(1) == 1;
                        e.a = cursor.getLong(2);
                        e.e = cursor.getString(3);
                        e.m = cursor.getInt(4) == 1;
                        e.l = cursor.getString(5);
                        e.b = cursor.getString(6);
                        entries.add(e);
                    } while (cursor.moveToNext());
                }
            }

            MiscUtils.tryClose(cursor);

            return entries;
        }

        public static String getHash(Context context, String path, AndroidDropboxAPI api) {
            final String[] columns = MiscUtils
                    .genArgs(CacheTables.DROPBOX_CACHE.DB_VERSION);

            final String where = String.format("%s = ? AND %s = ?",
                    CacheTables.DROPBOX_CACHE.CACHE_UID,
                    CacheTables.DROPBOX_CACHE.DB_PATH);

            // Uses path exactly as given. Unlike getCachedChilds, it adds no trailing slash.
            final String[] whereArgs = MiscUtils.genArgs(api.getUid(), path);

            final CacheDatabase db = CacheDatabase.getInstance(context);

            final Cursor cursor = db.mDatabase.query(
                    CacheTables.DROPBOX_CACHE.CACHE_TABLE, columns, where,
                    whereArgs, null, null, null);

            String result = null;

            if (cursor != null) {
                // The finally block closes the cursor even if reading the column throws.
                try {
                    if (cursor.moveToFirst()) {

                        // a cached entry without a version yields "" rather than null
                        result = cursor.getString(0);
                        if (TextUtils.isEmpty(result)) {
                            result = "";
                        }
                    }
                } finally {
                    MiscUtils.tryClose(cursor);
                }
            }
            return result;
        }

        /**
         * Inserts without checking for an existing row. syncCache only calls this when
         * findAndRemove found no match, or right after deleting the old row.
         */
        public static void insertCache(Context context, h entry,
                                AndroidDropboxAPI api) {
            final CacheDatabase db = CacheDatabase.getInstance(context);

            db.mDatabase.insert(CacheTables.DROPBOX_CACHE.CACHE_TABLE, null,
                    CacheTables.DROPBOX_CACHE.genValues(entry, api));
        }

        /**
         * Updates the cached children of path to match the fresh list entries. Order matters:
         * findAndRemove shrinks cacheEntries during the first loop, so the second loop deletes
         * only rows that are absent from entries. Example: the cache holds /a and /b, and the
         * listing has /b with a new l value plus /c. Then /b is updated, /c is inserted and /a is
         * deleted.
         */
        public static void syncCache(Context context, AndroidDropboxAPI api,
                              String path, List<h> entries) {

            final List<h> cacheEntries = getCachedChilds(context, path,
                    api);

            if (cacheEntries == null || cacheEntries.size() == 0) {

                // nothing cached yet, write every entry
                for (h entry : entries) {
                    insertCache(context, entry, api);
                }
            } else {
                // compare
                // 1. Add, Update
                for (h entry : entries) {
                    final h cache = findAndRemove(cacheEntries,
                            entry);

                    if (cache == null) { // never cached, add
                        insertCache(context, entry, api);
                    } else {
                        // If l is unchanged, nothing is written. If l changed and g matches
                        // exactly, the row is updated in place. If g matches only when case is
                        // ignored, the old row is deleted and a new one inserted, so the stored
                        // path takes the new spelling.
                        if (!entry.l.equals(cache.l)) {
                            if (entry.g.equals(cache.g)) {
                                updateCache(context, entry, api);
                            } else {
                                deleteCache(context, cache, api);
                                insertCache(context, entry, api);
                            }
                        }

                    }
                }

                // 2. Delete
                for (h entry : cacheEntries) {
                    // These cached rows matched nothing in the new listing.
                    deleteCache(context, entry, api);
                }
            }
        }

        /**
         * Rewrites every column that genValues produces, uid and path included, for the row
         * matching uid and the entry's g.
         */
        public static void updateCache(Context context,
                                h update, AndroidDropboxAPI api) {
            final String where = String.format("%s = ? AND %s = ?",
                    CacheTables.DROPBOX_CACHE.CACHE_UID,
                    CacheTables.DROPBOX_CACHE.DB_PATH);

            final String[] whereArgs = MiscUtils.genArgs(api.getUid(),
                    update.g);

            final CacheDatabase db = CacheDatabase.getInstance(context);

            db.mDatabase.update(CacheTables.DROPBOX_CACHE.CACHE_TABLE,
                    CacheTables.DROPBOX_CACHE.genValues(update, api),
                    where, whereArgs);
        }

    }
}
