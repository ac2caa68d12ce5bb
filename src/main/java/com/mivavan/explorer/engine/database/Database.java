/*
 * Defines the schema of the explorer's SQLite database. Each nested class holds one table's table
 * and column names, its CREATE and DROP statements and, where needed, a conversion from an object
 * into ContentValues. DATABASE_NAME and VERSION are passed to the open helper in ExplorerDatabase,
 * whose onCreate and onUpgrade call these setup and drop methods. Creating the search rule table
 * also seeds it with five default rules rooted at external storage.
 */
package com.mivavan.explorer.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.cache.CacheManager.CacheRecord;
import com.mivavan.explorer.engine.task.SearchTask.SearchFilter;
import com.mivavan.explorer.local.FileEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;

import java.util.ArrayList;

public class Database {

	public static final String DATABASE_NAME = "MivaVanExplorer";

	/**
	 * Raising this makes the open helper call onUpgrade with the stored number, and its switch
	 * decides which tables are dropped, created or emptied.
	 */
	public static final int VERSION = 9;

	public static class BOOKMARK {
		public static final String TABLE = "BookmarkDB";

		public static final String COL_ID = "_id";
		public static final String COL_NAME = "Bookmark_Name";
		public static final String COL_PATH = "File_Path";
		public static final String COL_IS_DEFAULT = "Is_Default";
		/**
		 * Newest bookmarks come first, since AUTOINCREMENT gives each insert a larger id than any
		 * before it.
		 */
		public static final String SORT_BY_ID = "_id DESC";

		public static void setupTable(SQLiteDatabase db, Context context) {
			// Only the path is NOT NULL, so a bookmark may lack a name; Is_Default falls back to
			// 0, and SetBookmark also writes 0 explicitly.
			db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s "
					+ "(%s INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "%s TEXT, %s TEXT NOT NULL, %s INTEGER DEFAULT 0)",
					TABLE, COL_ID, COL_NAME, COL_PATH, COL_IS_DEFAULT));
		}

		public static void drop(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		}
	}

	public static class SEARCHRULE {
		public static final String TABLE = "SearchRuleTbl";
		public static final String COL_ID = "_id";
		public static final String COL_NAME = "rule_name";
		public static final String COL_ROOT_DIR = "root_directory";
		public static final String COL_SEARCH_SUB_DIRECTORY = "search_sub_directory";
		public static final String COL_SEARCH_SECURE = "search_secure";
		public static final String COL_SEARCH_HIDDEN = "search_hidden";
		public static final String COL_SEARCH_DIRECTORY = "search_directory";
		public static final String COL_KEYWORD = "search_keyword";
		public static final String COL_IS_REGEX = "is_regex";
		public static final String COL_FILE_EXTENSION = "file_extension";
		public static final String COL_SIZE_LARGER = "larger_or_equal_kb";
		public static final String COL_SIZE_SMALLER = "smaller_or_equal_kb";

		/**
		 * The hidden, directory and regex flags are written as 1 or 0, which getAllFilters turns
		 * back into booleans by comparing with 1. The id is not written, so the database assigns
		 * it. The extension list is stored as the single string it arrives as, such as "mp3 wav
		 * wma".
		 */
		public static ContentValues genValues(SearchFilter filter) {
			ContentValues values = new ContentValues();
			values.put(SEARCHRULE.COL_NAME, filter.mName);
			values.put(SEARCHRULE.COL_ROOT_DIR,
					filter.mRootDirectory.getPath());
			values.put(SEARCHRULE.COL_SEARCH_SUB_DIRECTORY,
					filter.mSearchSubDirectory);
			values.put(SEARCHRULE.COL_SEARCH_SECURE, filter.mSearchSecure);
			values.put(SEARCHRULE.COL_SEARCH_HIDDEN,
					filter.mSearchHidden ? 1 : 0);
			values.put(SEARCHRULE.COL_SEARCH_DIRECTORY,
					filter.mSearchDirectory ? 1 : 0);
			values.put(SEARCHRULE.COL_KEYWORD, filter.mKeyword);
			values.put(SEARCHRULE.COL_IS_REGEX, filter.mIsRegex ? 1 : 0);
			values.put(SEARCHRULE.COL_FILE_EXTENSION, filter.mExtension);
			values.put(SEARCHRULE.COL_SIZE_LARGER, filter.mLargerOrEqualKB);
			values.put(SEARCHRULE.COL_SIZE_SMALLER, filter.mSmallerOrEqualKB);
			return values;
		}

		public static void setupTable(SQLiteDatabase db, Context context) {
			// Columns are declared in the same order as the cursor indices that getAllFilters
			// reads: 0 is the id, 1 the name, and so on up to 11 for the upper size.
			String query = String
					.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, "
							+ "%s TEXT, %s TEXT, %s INTEGER, %s INTERGER, "
							+ "%s INTERGER, %s INTEGER, %s TEXT, %s INTERGER, "
							+ "%s TEXT, %s INTERGER, %s INTERGER)", TABLE,
							COL_ID, COL_NAME, COL_ROOT_DIR,
							COL_SEARCH_SUB_DIRECTORY, COL_SEARCH_SECURE,
							COL_SEARCH_HIDDEN, COL_SEARCH_DIRECTORY,
							COL_KEYWORD, COL_IS_REGEX, COL_FILE_EXTENSION,
							COL_SIZE_LARGER, COL_SIZE_SMALLER);
			db.execSQL(query);

			// Initialize default searchRule
			ExplorerEntry root = new FileEntry(
					Environment.getExternalStorageDirectory());
			// The arguments follow the same constructor order that getAllFilters uses: root,
			// sub-directory, secure, hidden and directory flags, keyword, regex flag, extensions,
			// then lower and upper size in KB.
			ArrayList<SearchFilter> filters = new ArrayList<SearchFilter>();

			// Photo : Search all jpg, png, bmp, gif, tif files of at least
			// 100 KB
			SearchFilter filter = new SearchFilter(context, root, true, false,
					false, false, "", false, "jpg png bmp gif tif", 100, -1);
			filter.mName = context.getString(R.string.search_all_image);
			filters.add(filter);

			// Video : Search all 3gp, avi, mov, mp4, mpg, rm, vob, wmv files
			// of at least 500 KB
			filter = new SearchFilter(context, root, true, false, false, false,
					"", false, "3gp avi mov mp4 mpg rm vob wmv", 500, -1);
			filter.mName = context.getString(R.string.search_all_video);
			filters.add(filter);

			// Sound : Search all mp3, wav, wma files of at least 1000 KB
			filter = new SearchFilter(context, root, true, false, false, false,
					"", false, "mp3 wav wma", 1000, -1);
			filter.mName = context.getString(R.string.search_all_music);
			filters.add(filter);

			// Apk : Search all apk
			filter = new SearchFilter(context, root, true, false, false, false,
					"", false, "apk", -1, -1);
			filter.mName = context.getString(R.string.search_all_apk);
			filters.add(filter);

			// Zero bytes : minimum and maximum file size equal to zero bytes
			filter = new SearchFilter(context, root, true, false, false, false,
					"", false, "", 0, 0);
			filter.mName = context.getString(R.string.search_all_zero);
			filters.add(filter);

			// Rows are inserted one at a time in list order, so the photo rule gets the lowest of
			// the new ids. This runs on every call, right after the CREATE statement.
			for (SearchFilter f : filters) {
				db.insert(TABLE, null, genValues(f));
			}
		}

		public static void drop(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		}
	}

	public static class CACHE {
		public static final String TABLE = "CacheDB";

		public static final String COL_ID = "_id";
		public static final String COL_KEY = "cacheKey";
		public static final String COL_TIMESTAMP = "timestamp";
		public static final String COL_CACHE_PATH = "cachePath";

		public static void setupTable(SQLiteDatabase db) {
			db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s "
					+ "(%s INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "%s TEXT, %s INTEGER, %s TEXT)", TABLE, COL_ID, COL_KEY,
					COL_TIMESTAMP, COL_CACHE_PATH));
		}

		public static void drop(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		}

		/**
		 * The id column is left out so that AUTOINCREMENT assigns it, and saveCache returns that
		 * id for CacheManager to keep as the record id.
		 */
		public static ContentValues genValues(CacheRecord cache) {
			ContentValues value = new ContentValues();
			value.put(COL_KEY, cache.key);
			value.put(COL_TIMESTAMP, cache.timeStamp);
			value.put(COL_CACHE_PATH, cache.cachePath);
			return value;
		}
	}

	public static class DOCUMENT {
		public static final String TABLE = "DocumentDB";
		public static final String COL_ID = "_id";
		public static final String COL_TYPE = "doc_type";
		public static final String COL_PATH = "doc_path";

		/**
		 * These codes are written to doc_type by addDocument and matched exactly by
		 * getAllDocuments(int).
		 */
		public static final int TYPE_DOCUMENT = 205;
		public static final int TYPE_APK = 167;
		public static final int TYPE_IMAGE = 1988;
		public static final int TYPE_VIDEO = 1911;
		public static final int TYPE_SOUND = 2712;
		public static final int TYPE_EBOOK = 711;
		public static final int TYPE_ALL = 666;

		public static void setupTable(SQLiteDatabase db) {
			// The table has no uniqueness constraint on the path; addDocument calls
			// documentExisted before inserting to keep one row per path.
			db.execSQL(String.format("CREATE TABLE IF NOT EXISTS %s "
					+ "(%s INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "%s TEXT, %s INTEGER)", TABLE, COL_ID, COL_PATH, COL_TYPE));
		}

		public static void drop(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		}
	}
}
