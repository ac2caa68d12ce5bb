/*
 * Defines the SQLite schema for the explorer's tables and maps app objects to and from their rows.
 * Each nested class holds the table and column names, a setupTable method that runs a CREATE TABLE
 * IF NOT EXISTS statement, and, for most tables, a method that turns an object into ContentValues
 * for insert or update. Each class implements BaseColumns, so every table gets the shared _ID
 * column as an auto-increment primary key. Task rows are read back by column position, so cursors
 * for that table must use the TASKINFO.COLUMNS projection.
 */
package com.mivavan.explorer.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.mivavan.explorer.core.ExplorerTaskInfo;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.PhantomEntry;
import com.mivavan.explorer.core.fs.filter.SearchFilter;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.MiscUtils;

/**
 * Manage all database tables
 */
public interface DbTables {

    /**
     * Stores remote server profiles: protocol code, host, alias, credentials and four generic
     * extra text fields.
     */
    public final class PROFILE implements BaseColumns {
        public static final String TABLE_NAME = "ProfileTbl";
        public static final String PROTOCOL = "Protocol";
        public static final String HOST_NAME = "Servername";
        public static final String ALIAS = "Alias";
        public static final String USERNAME = "Username";
        public static final String PASSWORD = "Password";
        public static final String EXT1 = "EXT1";
        public static final String EXT2 = "EXT2";
        public static final String EXT3 = "EXT3";
        public static final String EXT4 = "EXT4";

        /**
         * Because of IF NOT EXISTS this can run on every open; it never alters an existing table,
         * so a new column needs its own ALTER or a migration step.
         */
        static void setupTable(SQLiteDatabase db) {
            final StringBuilder buffer = MiscUtils.getStringBuilder();
            buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
            buffer.append(" (");
            buffer.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            buffer.append(PROTOCOL).append(" INTEGER, ");
            buffer.append(HOST_NAME).append(" TEXT, ");
            buffer.append(ALIAS).append(" TEXT, ");
            buffer.append(USERNAME).append(" TEXT, ");
            buffer.append(PASSWORD).append(" TEXT, ");
            buffer.append(EXT1).append(" TEXT, ");
            buffer.append(EXT2).append(" TEXT, ");
            buffer.append(EXT3).append(" TEXT, ");
            buffer.append(EXT4).append(" TEXT");
            buffer.append(")");
            final String sql = buffer.toString();
            db.execSQL(sql);
        }

        /**
         * _ID is left out, so an insert gets the next auto-increment id. The protocol is stored as
         * its integer code from getType(), and the other fields are copied as strings without
         * change.
         */
        static ContentValues genValues(Profile profile) {
            final ContentValues values = new ContentValues();
            values.put(PROTOCOL, profile.getProtocol().getType());
            values.put(HOST_NAME, profile.getHostname());
            values.put(ALIAS, profile.getAlias());
            values.put(USERNAME, profile.getUsername());
            values.put(PASSWORD, profile.getPassword());

            values.put(EXT1, profile.getExt1());
            values.put(EXT2, profile.getExt2());
            values.put(EXT3, profile.getExt3());
            values.put(EXT4, profile.getExt4());
            return values;
        }
    }

    /**
     * Stores file-transfer tasks with their status, protocol, source and destination paths,
     * creation time, title, failure reason, MIME type and flags.
     */
    public final class TASKINFO implements BaseColumns {
        public static final String TABLE_NAME = "TaskTbl";
        public static final String STATUS = "_status";
        public static final String PROTOCOL = "_protocol";
        public static final String TITLE = "_title";
        public static final String SRC_PATH = "_src_path";
        public static final String DEST_PATH = "_dest_path";
        public static final String REASON = "_reason";
        public static final String MIMETYPE = "_mimetype";
        public static final String CREATED = "_created";
        public static final String FLAGS = "_flags";

        /**
         * The array order defines cursor positions 0 to 9, which convertCursorToRemoteEntry reads
         * by index. It differs from the CREATE TABLE order (STATUS comes before PROTOCOL there),
         * and that is fine only because queries name this projection. Reordering entries requires
         * changing those indices.
         */
        static final String[] COLUMNS = {
                _ID,         // 0
                PROTOCOL,    // 1
                STATUS,      // 2
                SRC_PATH,    // 3
                DEST_PATH,   // 4
                CREATED,     // 5
                TITLE,       // 6
                REASON,      // 7
                MIMETYPE,    // 8
                FLAGS        // 9
        };

        /**
         * Expects a cursor positioned on a row that was queried with COLUMNS. Position 1 is turned
         * back into a ProtocolType, and positions 3 and 4 are wrapped as PhantomEntry objects
         * built from the stored path strings. Position 8 is not read here.
         */
        static ExplorerTaskInfo convertCursorToRemoteEntry(Cursor cursor) {
            final ExplorerTaskInfo ti = new ExplorerTaskInfo();
            ti.id = cursor.getLong(0);
            ti.type = ProtocolType.createProtocol(cursor.getInt(1));
            ti.status = cursor.getInt(2);
            ti.src = new PhantomEntry(cursor.getString(3));
            ti.dest = new PhantomEntry(cursor.getString(4));
            ti.createdTime = cursor.getLong(5);
            ti.title = cursor.getString(6);
            ti.reason = cursor.getString(7);
            ti.flag = cursor.getInt(9);
            return ti;
        }

        /**
         * Creates the task table if it is missing; paths and text are TEXT, and times, status,
         * protocol and flags are INTEGER.
         */
        static void setupTable(SQLiteDatabase db) {
            final StringBuilder buffer = MiscUtils.getStringBuilder();
            buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
            buffer.append(" (");
            buffer.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            buffer.append(STATUS).append(" INTEGER, ");
            buffer.append(PROTOCOL).append(" INTEGER, ");
            buffer.append(SRC_PATH).append(" TEXT, ");
            buffer.append(DEST_PATH).append(" TEXT, ");
            buffer.append(CREATED).append(" INTEGER, ");
            buffer.append(TITLE).append(" TEXT, ");
            buffer.append(REASON).append(" TEXT, ");
            buffer.append(MIMETYPE).append(" TEXT, ");
            buffer.append(FLAGS).append(" INTEGER");
            buffer.append(")");
            final String sql = buffer.toString();
            db.execSQL(sql);
        }

        /**
         * Builds every column except _ID, including PROTOCOL, CREATED and MIMETYPE. The MIME
         * string comes from the source entry, and both src and dest must be non-null.
         */
        static ContentValues genSearchValues(ExplorerTaskInfo task) {
            final ContentValues values = new ContentValues();
            values.put(PROTOCOL, task.type.getType());
            values.put(STATUS, task.status);
            values.put(SRC_PATH, task.src.getPath());
            values.put(DEST_PATH, task.dest.getPath());
            values.put(CREATED, task.createdTime);

            values.put(TITLE, task.title);
            values.put(REASON, task.reason);
            values.put(MIMETYPE, task.src.getMIMEStr());

            values.put(FLAGS, task.flag);

            return values;
        }

        /**
         * Writes only the columns that change over a task's life. PROTOCOL, CREATED and MIMETYPE
         * are left out, so an update keeps their stored values. For the destination, a status of 2
         * with a local destination "/sdcard/Download" and source name "a.txt" stores
         * "/sdcard/Download/a.txt". Any other status or protocol stores the destination path
         * unchanged.
         */
        static ContentValues genUpdateValues(ExplorerTaskInfo task) {
            final ContentValues values = new ContentValues();
            values.put(STATUS, task.status);
            values.put(TITLE, task.title);
            values.put(SRC_PATH, task.src.getPath());

            // status 2: a finished task on a local destination stores the full target path
            values.put(DEST_PATH, (task.status == 2 && task.dest.getProtocolType().isLocal()) ? task.dest.getPath() + "/" + task.src.getName() : task.dest.getPath());

            values.put(REASON, task.reason);

            values.put(FLAGS, task.flag);

            return values;
        }
    }

    /**
     * Table of document paths with a name and an integer type; no ContentValues builder is defined
     * here.
     */
    public final class DOCUMENT implements BaseColumns {
        public static final String TABLE_NAME = "DocumentDB";
        public static final String TYPE = "_type";
        public static final String PATH = "_path";
        public static final String NAME = "_name";

        /**
         * PATH is NOT NULL, so an insert with a null path is rejected by SQLite.
         */
        static void setupTable(SQLiteDatabase db) {
            final StringBuilder buffer = MiscUtils.getStringBuilder();
            buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
            buffer.append(" (");
            buffer.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            buffer.append(PATH).append(" TEXT NOT NULL, ");
            buffer.append(NAME).append(" TEXT, ");
            buffer.append(TYPE).append(" INTEGER");
            buffer.append(")");
            final String sql = buffer.toString();
            db.execSQL(sql);
        }
    }

    /**
     * Stores saved search rules: name, root directory, keyword and regex flag, extension filter,
     * size bounds and the scope switches.
     */
    public final class SEARCHRULE implements BaseColumns {
        public static final String TABLE_NAME = "SearchRuleTbl";
        public static final String RULE_NAME = "rule_name";
        public static final String ROOT_DIR = "root_directory";
        public static final String SEARCH_SUBDIR = "search_sub_directory";
        public static final String SEARCH_SECURE = "search_secure";
        public static final String SEARCH_HIDDEN = "search_hidden";
        public static final String SEARCH_DIR = "search_directory";
        public static final String SEARCH_KEYWORD = "search_keyword";
        public static final String IS_REGEX = "is_regex";
        public static final String FILE_EXT = "file_extension";
        public static final String LARGER_OR_EQUAL = "larger_or_equal_kb";
        public static final String SMALLER_OR_EQUAL = "smaller_or_equal_kb";

        /**
         * The size bounds are INTEGER columns whose names mark them as kilobytes; the flags are
         * INTEGER as well.
         */
        static void setupTable(SQLiteDatabase db, Context context) {
            final StringBuilder buffer = MiscUtils.getStringBuilder();
            buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
            buffer.append(" (");
            buffer.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            buffer.append(RULE_NAME).append(" TEXT, ");
            buffer.append(ROOT_DIR).append(" TEXT, ");
            buffer.append(SEARCH_KEYWORD).append(" TEXT, ");
            buffer.append(SEARCH_SUBDIR).append(" INTEGER, ");
            buffer.append(SEARCH_SECURE).append(" INTEGER, ");
            buffer.append(SEARCH_HIDDEN).append(" INTEGER, ");
            buffer.append(SEARCH_DIR).append(" INTEGER, ");
            buffer.append(IS_REGEX).append(" INTEGER, ");
            buffer.append(FILE_EXT).append(" TEXT, ");
            buffer.append(LARGER_OR_EQUAL).append(" INTEGER, ");
            buffer.append(SMALLER_OR_EQUAL).append(" INTEGER");
            buffer.append(")");
            final String sql = buffer.toString();
            db.execSQL(sql);
        }

        /**
         * Hidden, directory and regex flags are booleans written as 1 or 0. Sub-directory and
         * secure values are put as they are, so their stored form follows their field types. The
         * root directory is stored by its path, and the size limits are copied without conversion.
         */
        static ContentValues genValues(SearchFilter rule) {
            final ContentValues values = new ContentValues();
            values.put(RULE_NAME, rule.mName);
            values.put(ROOT_DIR, rule.mRootDirectory.getPath());

            values.put(SEARCH_SUBDIR, rule.mSearchSubDirectory);
            values.put(SEARCH_SECURE, rule.mSearchSecure);
            values.put(SEARCH_HIDDEN, rule.mSearchHidden ? 1 : 0);
            values.put(SEARCH_DIR, rule.mSearchDirectory ? 1 : 0);

            values.put(SEARCH_KEYWORD, rule.mKeyword);
            values.put(IS_REGEX, rule.mIsRegex ? 1 : 0);
            values.put(FILE_EXT, rule.mExtension);

            values.put(LARGER_OR_EQUAL, rule.mLargerOrEqualKB);
            values.put(SMALLER_OR_EQUAL, rule.mSmallerOrEqualKB);

            return values;
        }
    }

    /**
     * Bookmarks keyed by path and display name, with the protocol stored as an integer code.
     */
    public final class BOOKMARK implements BaseColumns {
        public static final String TABLE_NAME = "BookmarkTbl";
        public static final String PATH = "_path";
        public static final String NAME = "_name";
        public static final String PROTOCOL = "_protocol";

        /**
         * PATH and NAME are NOT NULL, so a bookmark without a name or path cannot be inserted.
         */
        static void setupTable(SQLiteDatabase db) {
            final StringBuilder buffer = MiscUtils.getStringBuilder();
            buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
            buffer.append(" (");
            buffer.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            buffer.append(PATH).append(" TEXT NOT NULL, ");
            buffer.append(NAME).append(" TEXT NOT NULL, ");
            buffer.append(PROTOCOL).append(" INTEGER");

            buffer.append(")");
            final String sql = buffer.toString();
            db.execSQL(sql);
        }
    }

    /**
     * Stores playable media entries by name, path, MIME type and protocol code.
     */
    public final class STREAMINGMAP implements BaseColumns {
        public static final String TABLE_NAME = "StreamTbl";
        public static final String NAME = "_name";
        public static final String PATH = "_path";
        public static final String MIME = "_mime";
        public static final String PROTOCOL = "_protocol";

        /**
         * PATH and NAME are NOT NULL, while MIME may be null.
         */
        static void setupTable(SQLiteDatabase db) {
            final StringBuilder buffer = MiscUtils.getStringBuilder();
            buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
            buffer.append(" (");
            buffer.append(_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
            buffer.append(PATH).append(" TEXT NOT NULL, ");
            buffer.append(NAME).append(" TEXT NOT NULL, ");
            buffer.append(MIME).append(" TEXT, ");
            buffer.append(PROTOCOL).append(" INTEGER");

            buffer.append(")");
            final String sql = buffer.toString();
            db.execSQL(sql);
        }

        /**
         * Copies the playable's name, path, MIME type and protocol code. A null name or path from
         * the playable makes the insert fail on the NOT NULL columns.
         */
        static ContentValues genValues(Playable tree) {
            final ContentValues values = new ContentValues();
            values.put(NAME, tree.getName());
            values.put(PATH, tree.getPath());
            values.put(PROTOCOL, tree.getProtocol().getType());
            values.put(MIME, tree.getMimetype());
            return values;
        }
    }
}
