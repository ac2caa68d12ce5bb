/*
 * Defines the SQLite schema for the explorer database: table and column names for bookmarks, cache
 * entries, indexed documents and saved search rules, with one setup and one drop routine per
 * table. The setup routines use CREATE TABLE IF NOT EXISTS, so both a fresh create and an upgrade
 * can call them without failing on tables that already exist. The search-rule table also seeds
 * itself with built-in filters. Its genValues mapping is shared with code that inserts user rules,
 * so stored rows keep one column layout.
 */
package com.mivavan.filemanager.android.engine.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.mivavan.explorer.local.FileEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.android.engine.task.SearchTask;

import java.util.ArrayList;

public class Database {
    public final static String DATABASE_NAME = "MivaVanExplorer";
    /**
     * Passed to the open helper as the schema version; a stored database with a lower number goes
     * through the helper's onUpgrade switch with that number as oldVersion.
     */
    public final static int VERSION = 8;

    /**
     * Bookmark table: one row per saved path, with a display name and a default flag.
     */
    public static class BOOKMARK {
        public final static String TABLE = "BookmarkDB";

        public final static String COL_ID = "_id";
        public final static String COL_NAME = "Bookmark_Name";
        public final static String COL_PATH = "File_Path";
        public final static String COL_IS_DEFAULT = "Is_Default";

        /**
         * Order clause for bookmark queries: the highest autoincrement id, which is the most
         * recently inserted row, comes first.
         */
        public final static String SORT_BY_ID = COL_ID + " DESC";

        public static void setupTable(SQLiteDatabase db, Context ctx) {
            // String.format fills the template in the order table, id, name, path, default flag;
            // path is the only NOT NULL column, and the default flag starts at 0.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS %s (");
            sql.append("%s INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sql.append("%s TEXT, ");
            sql.append("%s TEXT NOT NULL, ");
            sql.append("%s INTEGER DEFAULT 0");
            sql.append(")");

            db.execSQL(String.format(sql.toString(), TABLE, COL_ID, COL_NAME, COL_PATH, COL_IS_DEFAULT));
        }

        public static void drop(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + BOOKMARK.TABLE);
        }
    }

    public static class CACHE {
        public final static String TABLE = "CacheDB";

        public final static String COL_ID = "_id";
        public final static String COL_KEY = "cacheKey";
        public final static String COL_TIMESTAMP = "timestamp";
        public final static String COL_DATA = "cacheData";

        public static void setupTable(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS %s (");
            sql.append("%s INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sql.append("%s TEXT, ");
            sql.append("%s INTEGER, ");
            sql.append("%s BLOB DEFAULT 0");
            sql.append(")");

            db.execSQL(String.format(sql.toString(), TABLE, COL_ID, COL_KEY, COL_TIMESTAMP, COL_DATA));
        }

        public static void drop(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + Database.CACHE.TABLE);
        }
    }

    public static class DOCUMENT {
        public static final String TABLE = "DocumentDB";

        public static final String COL_ID = "_id";
        public static final String COL_PATH = "doc_path";
        public static final String COL_TYPE = "doc_type";

        /**
         * Type codes stored in COL_TYPE. Lookups by type compare with =, so each code matches only
         * rows saved with that exact value, TYPE_ALL included.
         */
        public static final int TYPE_ALL = 666;
        public static final int TYPE_IMAGE = 1988;
        public static final int TYPE_APK = 167;
        public static final int TYPE_VIDEO = 1911;
        public static final int TYPE_DOCUMENT = 205;
        public static final int TYPE_EBOOK = 711;
        public static final int TYPE_SOUND = 2712;

        public static void setupTable(SQLiteDatabase db) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS %s (");
            sql.append("%s INTEGER PRIMARY KEY AUTOINCREMENT, ");
            sql.append("%s TEXT, ");
            sql.append("%s INTEGER");
            sql.append(")");

            db.execSQL(String.format(sql.toString(), TABLE, COL_ID, COL_PATH, COL_TYPE));
        }

        public static void drop(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + DOCUMENT.TABLE);
        }
    }

    /**
     * Saved search filters; the column order here is shared by genValues and by the cursor indexes
     * used when rules are read back.
     */
    public static class SEARCHRULE {
        public final static String TABLE = "SearchRuleTbl";

        public final static String COL_ID = "_id";
        public final static String COL_NAME = "rule_name";

        public final static String COL_ROOT_DIR = "root_directory";
        public final static String COL_SEARCH_SUB_DIRECTORY = "search_sub_directory";
        public final static String COL_SEARCH_SECURE = "search_secure";
        public final static String COL_SEARCH_HIDDEN = "search_hidden";
        public final static String COL_SEARCH_DIRECTORY = "search_directory";
        public final static String COL_KEYWORD = "search_keyword";
        public final static String COL_IS_REGEX = "is_regex";
        public final static String COL_FILE_EXTENSION = "file_extension";

        /**
         * Size bounds in KB, as the column names state; the built-in rules below store -1 in some
         * of them and 0 in both for the zero-size rule.
         */
        public final static String COL_SIZE_LARGER = "larger_or_equal_kb";
        public final static String COL_SIZE_SMALLER = "smaller_or_equal_kb";

        /**
         * Maps a filter to a row without the id, so each insert gets a fresh autoincrement id.
         * Hidden, directory and regex flags are converted to 1 or 0 here, which matches readers
         * that test a column for == 1.
         */
        public static ContentValues genValues(SearchTask.SearchFilter filter) {
            ContentValues values = new ContentValues();
            values.put(COL_NAME, filter.mName);
            values.put(COL_ROOT_DIR, filter.mRootDirectory.getPath());
            values.put(COL_SEARCH_SUB_DIRECTORY, filter.mSearchSubDirectory);
            values.put(COL_SEARCH_SECURE, filter.mSearchSecure);
            values.put(COL_SEARCH_HIDDEN, filter.mSearchHidden ? 1 : 0);
            values.put(COL_SEARCH_DIRECTORY, filter.mSearchDirectory ? 1 : 0);
            values.put(COL_KEYWORD, filter.mKeyword);
            values.put(COL_IS_REGEX, filter.mIsRegex ? 1 : 0);
            values.put(COL_FILE_EXTENSION, filter.mExtension);
            values.put(COL_SIZE_LARGER, filter.mLargerOrEqualKB);
            values.put(COL_SIZE_SMALLER, filter.mSmallerOrEqualKB);

            return values;
        }

        public static void setupTable(SQLiteDatabase db) {
            // SQLite gives any declared type containing INT integer affinity, so all flag and size
            // columns in this table store integers.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE + " (" +
                    COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_NAME + " TEXT, " + COL_ROOT_DIR + " TEXT, " +
                    COL_SEARCH_SUB_DIRECTORY + " INTEGER, " +
                    COL_SEARCH_SECURE + " INTERGER, " +
                    COL_SEARCH_HIDDEN + " INTERGER, " +
                    COL_SEARCH_DIRECTORY + " INTEGER, " +
                    COL_KEYWORD + " TEXT, " +
                    COL_IS_REGEX + " INTERGER, " +
                    COL_FILE_EXTENSION + " TEXT, " +
                    COL_SIZE_LARGER + " INTERGER, " +
                    COL_SIZE_SMALLER + " INTERGER" +
                    ")";

            db.execSQL(sql);

            // Built-in rules are rooted at external storage as it is when the table is set up, and
            // genValues stores that path as text.
            ExplorerEntry root = new FileEntry(Environment.getExternalStorageDirectory());

            //init builtin category
            ArrayList<SearchTask.SearchFilter> builtIns = new ArrayList<SearchTask.SearchFilter>();

            //all images
            SearchTask.SearchFilter filter = new SearchTask.SearchFilter(root, true, false, false, false, "", false, "jpg png bmp gif tif", 100, -1);
            // Constructor arguments run root, sub-directories, secure, hidden, directories,
            // keyword, regex, extensions, larger-or-equal KB, smaller-or-equal KB. This rule
            // searches sub-directories for the five listed extensions with 100 as the lower bound.
            filter.mName = "Search for all image files";
            builtIns.add(filter);

            //all Video
            filter = new SearchTask.SearchFilter(root, true, false, false, false, "", false, "3gp avi mov mp4 mpg rm vob wmv", 500, -1);
            filter.mName = "Search for all video files";
            builtIns.add(filter);

            //all Music
            filter = new SearchTask.SearchFilter(root, true, false, false, false, "", false, "mp3 wav wma", 1000, -1);
            filter.mName = "Search for all music files";
            builtIns.add(filter);

            //all APK
            filter = new SearchTask.SearchFilter(root, true, false, false, false, "", false, "apk", -1, -1);
            filter.mName = "Search for all APK files";
            builtIns.add(filter);

            //zero size
            filter = new SearchTask.SearchFilter(root, true, false, false, false, "", false, "", 0, 0);
            // The extension list is empty and both size bounds are 0, so this rule is defined by
            // size alone.
            filter.mName = "Search for all zero-sized file";
            builtIns.add(filter);

            // These five rows are inserted on every call, whether or not the table already
            // existed, because IF NOT EXISTS guards only the CREATE statement; each upgrade path
            // that calls setupTable adds them again.
            for (SearchTask.SearchFilter filter1 : builtIns) {
                ContentValues values = SEARCHRULE.genValues(filter1);
                db.insert(TABLE, null, values);
            }
        }

        public static void drop(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + SEARCHRULE.TABLE);
        }
    }
}
