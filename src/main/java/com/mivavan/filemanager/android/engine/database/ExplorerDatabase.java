/*
 * Wraps one writable SQLite connection behind a process-wide instance and offers query and update
 * methods for bookmarks, saved search rules, cached blobs and indexed document paths.
 * initializeInstance creates the instance lazily, and its constructor opens the database through
 * the nested SQLiteOpenHelper, which builds or upgrades the tables using the schema routines in
 * Database. The public methods then run directly against mDatabase: they open a cursor, copy rows
 * into plain lists or values, and close the cursor before returning. Close releases the helper's
 * connection, and Open has to run again before further calls.
 */
package com.mivavan.filemanager.android.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivavan.explorer.local.FileEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.filemanager.android.engine.cache.CacheRecord;
import com.mivavan.filemanager.android.engine.task.SearchTask;
import com.mivavan.filemanager.utils.CommonUtils;
import com.mivavan.remote.profile.ProtocolType;

import java.util.ArrayList;

public class ExplorerDatabase {
    private static ExplorerDatabase mInstance;
    private DatabaseHelper mHelper;
    private SQLiteDatabase mDatabase;
    private Context mContext;

    /**
     * Returns null until initializeInstance or the Context overload has run once.
     */
    public static ExplorerDatabase getInstance() {
        return mInstance;
    }

    public static ExplorerDatabase getInstance(Context context) {
        initializeInstance(context);
        return mInstance;
    }

    /**
     * Only the first call's context is kept; later calls leave the existing instance untouched.
     */
    public static void initializeInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ExplorerDatabase(context);
        }
    }

    /**
     * Because the constructor opens the database, the schema is created or upgraded as soon as the
     * instance exists.
     */
    private ExplorerDatabase(Context context) {
        mContext = context;
        Open();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        Context mContext;

        DatabaseHelper(Context context) {
            super(context, Database.DATABASE_NAME, null, Database.VERSION);
            mContext = context;
        }

        /**
         * SQLiteOpenHelper calls this for a new database, and onUpgrade calls it directly for old
         * versions 0 to 5.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Database.BOOKMARK.setupTable(db, mContext);
            Database.SEARCHRULE.setupTable(db);
            Database.CACHE.setupTable(db);
            Database.DOCUMENT.setupTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // Old versions 0 to 5 drop only bookmarks and rerun onCreate, which recreates
            // bookmarks empty and adds any missing table. Version 6 adds the search-rule and cache
            // tables, then falls through to 7, which adds the document table. So an upgrade from 6
            // to 8 runs three setups and seeds five built-in rules. Version 8 or higher matches no
            // case and changes nothing.
            switch (oldVersion) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    Database.BOOKMARK.drop(db);
                    onCreate(db);
                    break;
                case 6:
                    Database.SEARCHRULE.setupTable(db);
                    Database.CACHE.setupTable(db);
                    //falls through to add the document table
                case 7:
                    Database.DOCUMENT.setupTable(db);
            }
        }
    }

    /**
     * getWritableDatabase runs onCreate or onUpgrade on first open, so schema work happens here,
     * and it throws if the database cannot be opened.
     */
    public void Open() {
        mHelper = new DatabaseHelper(mContext);
        mDatabase = mHelper.getWritableDatabase();
    }

    /**
     * Closes the helper's connection; mDatabase keeps the closed reference until Open replaces it.
     */
    public void Close() {
        mHelper.close();
    }

    /**
     * A DISTINCT query on path only, newest first. Paths whose protocol is neither FILE nor MIVAVAN
     * are skipped. So are rows the factory returns null for or that throw, and the remaining rows
     * are still read.
     */
    private ArrayList<ExplorerEntry> queryBookmarks(String WHERE, String[] ARGS, String LIMIT) {
        final String[] COLUMNS = CommonUtils.genArgs(Database.BOOKMARK.COL_PATH);
        Cursor cur = mDatabase.query(true, Database.BOOKMARK.TABLE, COLUMNS, WHERE, ARGS,
                null, null, Database.BOOKMARK.SORT_BY_ID, LIMIT);

        ArrayList<ExplorerEntry> files = new ArrayList<>();
        if (cur != null && cur.moveToFirst()) {
            do {
                try {
                    String path = cur.getString(0);
                    final ProtocolType type = ProtocolType.createProtocol(path);

                    switch (type) {
                        case FILE:
                        case MIVAVAN:
                            // Re-reads column 0, the same path whose protocol was just checked.
                            ExplorerEntry entry = MasterFactory.getInstance().create(cur.getString(0));
                            if (entry != null)
                                files.add(entry);
                            break;
                        default:
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } while (cur.moveToNext());
        }

        CommonUtils.tryClose(cur);

        return files;
    }

    public final ArrayList<ExplorerEntry> getBookmarks() {
        return queryBookmarks(null, null, null);
    }

    /**
     * The limit applies in SQL, before the protocol filter in queryBookmarks. With max = 5 the
     * method reads the five newest distinct paths, and any of them skipped by protocol still
     * count, so fewer than five can come back.
     */
    public final ArrayList<ExplorerEntry> getRecentlyBookmarks(int max) {
        return queryBookmarks(null, null, String.valueOf(max));
    }

    /**
     * Returns the new row id, or -1 when the path is already bookmarked. insert also returns -1 on
     * failure, so -1 alone does not tell the two apart.
     */
    public long SetBookmark(ExplorerEntry file) {
        if (!IsBookmark(file)) {
            ContentValues values = new ContentValues();
            values.put(Database.BOOKMARK.COL_NAME, file.getName());
            values.put(Database.BOOKMARK.COL_PATH, file.getPath());
            values.put(Database.BOOKMARK.COL_IS_DEFAULT, 0);

            long result = mDatabase.insert(Database.BOOKMARK.TABLE, null, values);
            return result;
        } else
            return -1;
    }

    /**
     * Deletes every row with that path and returns the count, or -1 when the lookup found no
     * bookmark.
     */
    public int RemoveBookmark(ExplorerEntry file) {
        if (IsBookmark(file)) {
            return mDatabase.delete(Database.BOOKMARK.TABLE, Database.BOOKMARK.COL_PATH + "=?", CommonUtils.genArgs(file.getPath()));
        } else
            return -1;
    }

    public int clearBookmarks() {
        return mDatabase.delete(Database.BOOKMARK.TABLE, null, null);
    }

    /**
     * Matches the exact path string, so two differently spelled paths for one file count as
     * separate bookmarks.
     */
    public boolean IsBookmark(ExplorerEntry file) {
        Cursor cur = mDatabase.query(Database.BOOKMARK.TABLE, CommonUtils.genArgs(Database.BOOKMARK.COL_ID),
                Database.BOOKMARK.COL_PATH + "=?", CommonUtils.genArgs(file.getPath()),
                null, null, null);

        boolean isBookmark = (cur != null) && cur.moveToFirst();

        CommonUtils.tryClose(cur);

        return isBookmark;
    }

    /**
     * This array fixes the cursor indexes used below; adding or reordering a column means updating
     * every getInt and getString position.
     */
    public ArrayList<SearchTask.SearchFilter> getAllFilters() {
        final String[] COLLUMNS = {
                Database.SEARCHRULE.COL_ID,
                Database.SEARCHRULE.COL_NAME,
                Database.SEARCHRULE.COL_ROOT_DIR,
                Database.SEARCHRULE.COL_SEARCH_SUB_DIRECTORY,
                Database.SEARCHRULE.COL_SEARCH_SECURE,
                Database.SEARCHRULE.COL_SEARCH_HIDDEN,
                Database.SEARCHRULE.COL_SEARCH_DIRECTORY,
                Database.SEARCHRULE.COL_KEYWORD,
                Database.SEARCHRULE.COL_IS_REGEX,
                Database.SEARCHRULE.COL_FILE_EXTENSION,
                Database.SEARCHRULE.COL_SIZE_LARGER,
                Database.SEARCHRULE.COL_SIZE_SMALLER,
        };

        Cursor cur = mDatabase.query(Database.SEARCHRULE.TABLE, COLLUMNS, null, null, null, null, null);

        ArrayList<SearchTask.SearchFilter> filters = new ArrayList<SearchTask.SearchFilter>();
        if (cur != null && cur.moveToFirst()) {
            do {
                // A flag is true only when it is stored as exactly 1; a NULL reads as 0 and so as
                // false. The root path is wrapped in a FileEntry whatever its protocol.
                SearchTask.SearchFilter filter = new SearchTask.SearchFilter(new FileEntry(cur.getString(2)),
                        cur.getInt(3) == 1, cur.getInt(4) == 1, cur.getInt(5) == 1, cur.getInt(6) == 1,
                        cur.getString(7), cur.getInt(8) == 1, cur.getString(9),
                        cur.getInt(10), cur.getInt(11));
                // The row id is kept on the filter so that deleteSearchRule can target this rule
                // later.
                filter.mId = cur.getLong(0);
                filter.mName = cur.getString(1);
                filters.add(filter);
            } while (cur.moveToNext());
        }

        CommonUtils.tryClose(cur);

        return filters;
    }

    /**
     * The returned row id is not written into filter.mId, so deleteSearchRule cannot find a filter
     * inserted here until its id is set from this value.
     */
    public long insertSearchRule(SearchTask.SearchFilter filter) {
        ContentValues values = Database.SEARCHRULE.genValues(filter);
        return mDatabase.insert(Database.SEARCHRULE.TABLE, null, values);
    }

    public void deleteSearchRule(SearchTask.SearchFilter filter) {
        mDatabase.delete(Database.SEARCHRULE.TABLE, Database.SEARCHRULE.COL_ID + "=?", CommonUtils.genArgs(filter.mId));
    }

    /**
     * Reads only id, key and timestamp and leaves the data blob to getCache, so listing records
     * does not load cached bytes.
     */
    public ArrayList<CacheRecord> getCacheRecords() {
        final String[] ARGS = CommonUtils.genArgs(Database.CACHE.COL_ID,
                                                  Database.CACHE.COL_KEY,
                                                  Database.CACHE.COL_TIMESTAMP);

        Cursor cur = mDatabase.query(Database.CACHE.TABLE, ARGS, null, null, null, null, null);

        ArrayList<CacheRecord> list = new ArrayList<CacheRecord>();
        if (cur != null && cur.moveToFirst()) {
            do {
                CacheRecord record = new CacheRecord();
                record.id = cur.getLong(0);
                record.key = cur.getString(1);
                record.timeStamp = cur.getLong(2);

                list.add(record);
            } while (cur.moveToNext());
        }

        CommonUtils.tryClose(cur);

        return list;
    }

    /**
     * Returns null when no row has this id.
     */
    public byte[] getCache(long id) {
        final String[] ARGS = CommonUtils.genArgs(Database.CACHE.COL_DATA);
        Cursor cur = mDatabase.query(Database.CACHE.TABLE, ARGS, Database.CACHE.COL_ID + "=?", CommonUtils.genArgs(id), null, null, null);

        byte[] data = null;
        if (cur != null && cur.moveToFirst()) {
            data = cur.getBlob(0);
        }

        CommonUtils.tryClose(cur);

        return data;
    }

    /**
     * Always inserts a new row; an existing row with the same key is not replaced, so several
     * records can share one key.
     */
    public long saveCache(String key, long timeStamp, byte[] data) {
        ContentValues values = new ContentValues();
        values.put(Database.CACHE.COL_KEY, key);
        values.put(Database.CACHE.COL_TIMESTAMP, timeStamp);
        values.put(Database.CACHE.COL_DATA, data);

        long rowId = mDatabase.insert(Database.CACHE.TABLE, null, values);

        return rowId;
    }

    public void clearCache() {
        mDatabase.delete(Database.CACHE.TABLE, null, null);
    }

    public void deleteCache(long id) {
        mDatabase.delete(Database.CACHE.TABLE, Database.CACHE.COL_ID + "=?", CommonUtils.genArgs(id));
    }

    /**
     * Matches type with =, so passing TYPE_ALL returns only rows stored with that code; the
     * overload without arguments returns every path.
     */
    public ArrayList<String> getAllDocuments(int type) {
        final String[] ARGS = CommonUtils.genArgs(Database.DOCUMENT.COL_PATH);
        final String WHERE = Database.DOCUMENT.COL_TYPE + "=?";
        final Cursor cur = mDatabase.query(Database.DOCUMENT.TABLE, ARGS, WHERE, CommonUtils.genArgs(type), null, null, null);

        ArrayList<String> paths = new ArrayList<>();
        if (cur != null && cur.moveToFirst()) {
            do {
                paths.add(cur.getString(0));
            } while (cur.moveToNext());
        }
        CommonUtils.tryClose(cur);

        return paths;
    }

    public ArrayList<String> getAllDocuments() {
        final String[] ARGS = CommonUtils.genArgs(Database.DOCUMENT.COL_PATH);
        final Cursor cur = mDatabase.query(Database.DOCUMENT.TABLE, ARGS, null, null, null, null, null);

        ArrayList<String> paths = new ArrayList<>();
        if (cur != null && cur.moveToFirst()) {
            do {
                paths.add(cur.getString(0));
            } while (cur.moveToNext());
        }
        CommonUtils.tryClose(cur);

        return paths;
    }

    public int removeDocument(String path) {
        return mDatabase.delete(Database.DOCUMENT.TABLE, Database.DOCUMENT.COL_PATH + "=?", CommonUtils.genArgs(path));
    }

    /**
     * Returns the new row id, or -1 if the path is already stored, whatever type it was saved
     * with.
     */
    public long addDocument(String path, int type) {
        if (!documentExisted(path)) {
            ContentValues values = new ContentValues();
            values.put(Database.DOCUMENT.COL_PATH, path);
            values.put(Database.DOCUMENT.COL_TYPE, type);

            long result = mDatabase.insert(Database.DOCUMENT.TABLE, null, values);
            return result;
        } else
            return -1;
    }

    /**
     * try/finally closes the cursor even if moveToFirst throws.
     */
    public boolean documentExisted(String path) {
        final String[] COLUMN = CommonUtils.genArgs(Database.DOCUMENT.COL_PATH);
        final String WHERE = Database.DOCUMENT.COL_PATH + "=?";
        final String[] ARGS = CommonUtils.genArgs(path);
        Cursor cur = mDatabase.query(Database.DOCUMENT.TABLE, COLUMN, WHERE, ARGS, null, null, null);

        boolean documentExist = false;

        try {
            if ((cur != null) && cur.moveToFirst())
                documentExist = true;
        } finally {
            CommonUtils.tryClose(cur);
        }

        return documentExist;
    }
}
