/*
 * Gives process-wide access to the explorer's SQLite database. initializeInstance opens it once
 * through an open helper that creates or upgrades the schema described in Database. The other
 * methods read and write bookmarks, search rules, cache records and document paths. Query methods
 * turn cursor rows into objects and close the cursor before returning, and bookmark reads also
 * delete rows that can no longer be turned into entries. The no-argument getInstance returns null
 * until a context-taking method has run.
 */
package com.mivavan.explorer.engine.database;

import static com.mivavan.explorer.engine.database.Database.DATABASE_NAME;
import static com.mivavan.explorer.engine.database.Database.VERSION;
import static com.mivavan.explorercore.util.MiscUtils.genArgs;
import static com.mivavan.explorercore.util.MiscUtils.tryClose;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivavan.explorer.engine.cache.CacheManager.CacheRecord;
import com.mivavan.explorer.engine.database.Database.BOOKMARK;
import com.mivavan.explorer.engine.database.Database.CACHE;
import com.mivavan.explorer.engine.database.Database.DOCUMENT;
import com.mivavan.explorer.engine.database.Database.SEARCHRULE;
import com.mivavan.explorer.engine.task.SearchTask.SearchFilter;
import com.mivavan.explorer.local.FileEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.util.ArrayList;

public class ExplorerDatabase {

	private DatabaseHelper mHelper;
	private SQLiteDatabase mDatabase;
	private Context mContext;
	private static ExplorerDatabase mInstance;

	public static ExplorerDatabase getInstance() {
		return mInstance;
	}

	/**
	 * Creates the instance only on the first call, so the context given on later calls is never
	 * used.
	 */
	public static ExplorerDatabase getInstance(Context context) {
		initializeInstance(context);
		return mInstance;
	}

	public static void initializeInstance(Context context) {
		if (mInstance == null)
			mInstance = new ExplorerDatabase(context);
	}

	private ExplorerDatabase(Context context) {
		mContext = context;
		Open();
	}

	/**
	 * getWritableDatabase runs onCreate for a new database file, or onUpgrade when the stored
	 * version is below VERSION, before it returns.
	 */
	public void Open() {
		mHelper = new DatabaseHelper(mContext);
		mDatabase = mHelper.getWritableDatabase();
	}

	/**
	 * Only the helper is closed; mDatabase keeps its reference until Open assigns a new one.
	 */
	public void Close() {
		mHelper.close();
	}

	/**
	 * Builds entries only for FILE and MIVAVAN paths, and other protocols are skipped but left
	 * stored. Bookmarks the factory cannot create, and local paths that no longer exist, are
	 * deleted afterwards. Rows that throw are logged and kept.
	 */
	private ArrayList<ExplorerEntry> queryBookmarks(String WHERE, String[] ARGS,
			final String LIMIT) {
		// Selects distinct paths with the newest id first. LIMIT is passed as a string, and null
		// means no limit.
		final String[] COLUMNS = genArgs(BOOKMARK.COL_PATH);
		Cursor cur = mDatabase.query(true, BOOKMARK.TABLE, COLUMNS, WHERE,
				ARGS, null, null, BOOKMARK.SORT_BY_ID, LIMIT);
		ArrayList<ExplorerEntry> files = new ArrayList<ExplorerEntry>();
		ArrayList<String> shouldRemove = new ArrayList<String>();
		if (cur != null && cur.moveToFirst()) {
			do {
				final String path = cur.getString(0);
				ProtocolType protocol = ProtocolType.createProtocol(path);
				try {
					ExplorerEntry item;
					switch (protocol) {
					case FILE:
					case MIVAVAN:
						// For example, a local path whose file has been deleted goes to
						// shouldRemove, while a path the factory can build and that still exists
						// on disk is returned.
						item = MasterFactory.getInstance().create(path);
						if (item == null
								|| (protocol==ProtocolType.FILE && !new File(path).exists()))
							shouldRemove.add(path);
						else
							files.add(item);
						break;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} while (cur.moveToNext());
		}
		tryClose(cur);

		// Deletion waits until the cursor is closed and matches by path, so every row with that
		// path is removed.
		for (String dead : shouldRemove) {
			removeBookmark(dead);
		}

		return files;
	}

	public final ArrayList<ExplorerEntry> getBookmarks() {
		return queryBookmarks(null, null, null);
	}

	public final ArrayList<ExplorerEntry> getRecentlyBookmarks(int limit) {
		return queryBookmarks(null, null, String.valueOf(limit));
	}

	/**
	 * Returns the new row id, or -1 when the path is already bookmarked or the insert fails.
	 */
	public long SetBookmark(ExplorerEntry file) {
		long id = -1;
		if (!IsBookmark(file)) {
			ContentValues values = new ContentValues();
			values.put(BOOKMARK.COL_NAME, file.getName());
			values.put(BOOKMARK.COL_PATH, file.getPath());
			values.put(BOOKMARK.COL_IS_DEFAULT, 0);
			id = mDatabase.insert(BOOKMARK.TABLE, null, values);
		}
		return id;
	}

	/**
	 * Returns -1 when the entry is not bookmarked, otherwise the number of rows deleted for its
	 * path.
	 */
	public int RemoveBookmark(ExplorerEntry file) {
		if (IsBookmark(file)) {
			return removeBookmark(file.getPath());
		}
		return -1;
	}

	public int removeBookmark(String path) {
		return mDatabase.delete(BOOKMARK.TABLE, BOOKMARK.COL_PATH + "=?",
				genArgs(path));
	}

	public int clearBookmarks() {
		return mDatabase.delete(BOOKMARK.TABLE, null, null);
	}

	public boolean IsBookmark(ExplorerEntry file) {
		Cursor cur = mDatabase.query(BOOKMARK.TABLE,
				genArgs(BOOKMARK.COL_ID), BOOKMARK.COL_PATH + "=?",
				genArgs(file.getPath()), null, null, null);
		// Only the presence of a row matters here, so no column is read.
		boolean found = (cur != null && cur.moveToFirst());
		tryClose(cur);
		return found;
	}

	public ArrayList<SearchFilter> getAllFilters() {
		final String[] COLLUMNS = { SEARCHRULE.COL_ID, SEARCHRULE.COL_NAME,
				SEARCHRULE.COL_ROOT_DIR, SEARCHRULE.COL_SEARCH_SUB_DIRECTORY,
				SEARCHRULE.COL_SEARCH_SECURE, SEARCHRULE.COL_SEARCH_HIDDEN,
				SEARCHRULE.COL_SEARCH_DIRECTORY, SEARCHRULE.COL_KEYWORD,
				SEARCHRULE.COL_IS_REGEX, SEARCHRULE.COL_FILE_EXTENSION,
				SEARCHRULE.COL_SIZE_LARGER, SEARCHRULE.COL_SIZE_SMALLER, };
		final Cursor cur = mDatabase.query(SEARCHRULE.TABLE, COLLUMNS,
				null, null, null, null, null);
		ArrayList<SearchFilter> filters = new ArrayList<SearchFilter>();
		if (cur != null && cur.moveToFirst()) {
			do {
				// Indices follow COLLUMNS. Index 2 is rebuilt as a local FileEntry, and 3 to 6 and
				// 8 become true only when they hold 1. Index 7 is the keyword, 9 the extensions,
				// and 10 and 11 the sizes read as ints.
				SearchFilter filter = new SearchFilter(mContext, new FileEntry(
						cur.getString(2)), cur.getInt(3) == 1, cur.getInt(4) == 1,
						cur.getInt(5) == 1, cur.getInt(6) == 1, cur
								.getString(7), cur.getInt(8) == 1,
						cur.getString(9), cur.getInt(10), cur.getInt(11));
				// The row id is kept so that deleteSearchRule can later match this filter.
				filter.mId = cur.getLong(0);
				filter.mName = cur.getString(1);
				filters.add(filter);
			} while (cur.moveToNext());

		}
		tryClose(cur);
		return filters;
	}

	public long insertSearchRule(SearchFilter filter) {
		ContentValues values = SEARCHRULE.genValues(filter);
		return mDatabase.insert(SEARCHRULE.TABLE, null, values);
	}

	public void deleteSearchRule(SearchFilter filter) {
		// Matches on mId, which getAllFilters fills from the row id; insertSearchRule returns the
		// new id but does not store it in the filter.
		mDatabase.delete(SEARCHRULE.TABLE, SEARCHRULE.COL_ID + "=?",
				genArgs(filter.mId));
	}

	/**
	 * CacheManager's constructor calls this once to fill its map.
	 */
	public ArrayList<CacheRecord> getCacheRecords() {
		Cursor cur = mDatabase.query(CACHE.TABLE, genArgs(
				CACHE.COL_ID, CACHE.COL_KEY, CACHE.COL_TIMESTAMP, CACHE.COL_CACHE_PATH),
				null, null, null, null, null);
		ArrayList<CacheRecord> records = new ArrayList<CacheRecord>();
		if (cur != null && cur.moveToFirst()) {
			do {
				CacheRecord record = new CacheRecord();
				record.id = cur.getLong(0);
				record.key = cur.getString(1);
				record.timeStamp = cur.getLong(2);
				record.cachePath = cur.getString(3);
				records.add(record);
			}while (cur.moveToNext());
		}
		tryClose(cur);
		return records;
	}

	public long saveCache(CacheRecord cache) {
		return mDatabase.insert(CACHE.TABLE,
				null, CACHE.genValues(cache));
	}

	public void deleteCache(long id) {
		mDatabase.delete(CACHE.TABLE, CACHE.COL_ID + "=?",
				genArgs(id));
	}

	public ArrayList<String> getAllDocuments(int type) {
		// Returns only paths stored with exactly this type code; the overload without an argument
		// returns paths of every type.
		Cursor cur = mDatabase.query(DOCUMENT.TABLE, genArgs(DOCUMENT.COL_PATH), DOCUMENT.COL_TYPE + "=?",
				genArgs(type), null, null, null);
		ArrayList<String> paths = new ArrayList<String>();
		if (cur != null && cur.moveToFirst()) {
			do {
				paths.add(cur.getString(0));
			} while (cur.moveToNext());
		}
		tryClose(cur);
		return paths;
	}

	public ArrayList<String> getAllDocuments() {
		Cursor cur = mDatabase.query(DOCUMENT.TABLE, genArgs(DOCUMENT.COL_PATH), null,
				null, null, null, null);
		ArrayList<String> paths = new ArrayList<String>();
		if (cur != null && cur.moveToFirst()) {
			do {
				paths.add(cur.getString(0));
			} while (cur.moveToNext());
		}
		tryClose(cur);
		return paths;
	}

	public int removeDocument(String path) {
		return mDatabase.delete(DOCUMENT.TABLE, DOCUMENT.COL_PATH + "=?",
				genArgs(path));
	}

	public long addDocument(String path, int type) {
		long id = -1;
		// One path is stored at most once whatever its type. Returns -1 when the path is already
		// present or the insert fails.
		if (!documentExisted(path)) {
			ContentValues values = new ContentValues();
			values.put(DOCUMENT.COL_PATH, path);
			values.put(DOCUMENT.COL_TYPE, type);
			id = mDatabase.insert(DOCUMENT.TABLE, null, values);
		}
		return id;
	}

	public boolean documentExisted(String path) {
		final Cursor cur = mDatabase.query(DOCUMENT.TABLE,
				genArgs(DOCUMENT.COL_PATH), DOCUMENT.COL_PATH + "=?",
				genArgs(path), null, null, null);
		boolean found = false;
		if (cur != null) {
			// If moveToFirst throws, the cursor is closed before the exception is rethrown, so it
			// is not left open.
			try {
				found = cur.moveToFirst();
			} catch (Throwable e) {
				tryClose(cur);
				throw e;
			}
		}
		tryClose(cur);
		return found;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		Context mContext;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, VERSION);
			this.mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			BOOKMARK.setupTable(db, mContext);
			SEARCHRULE.setupTable(db, mContext);
			CACHE.setupTable(db);
			DOCUMENT.setupTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// The cases fall through. From 6, the search rule, cache and document tables are
			// created, and then the cache table is dropped and recreated empty. From 7, the
			// document table is created and the cache is emptied. From 8, only the cache is
			// emptied.
			switch (oldVersion) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				// onCreate uses CREATE TABLE IF NOT EXISTS, so only the bookmark table starts
				// empty; the other existing tables keep their rows, and the default search rules
				// are inserted again.
				BOOKMARK.drop(db);
				onCreate(db);
				break;
			case 6:
				SEARCHRULE.setupTable(db, mContext);
				CACHE.setupTable(db);
			case 7:
				DOCUMENT.setupTable(db);
			case 8:
				CACHE.drop(db);
				CACHE.setupTable(db);
				break;
			default:
				break;
			}

		}

	}

}
