/*
 * Stores and reads the explorer's bookmarks, connection profiles, document lists, streaming
 * entries, search rules and task records in one SQLite database, through a single shared instance.
 * getInstance creates the helper on first use, and its constructor opens a writable database
 * through OpenHelper, which creates every table on the first open. Every public method then runs
 * queries, inserts, updates or deletes on that one mDb handle. Query methods walk the cursor from
 * its first row, turn each row into an object, and close the cursor before returning, returning an
 * empty list, -1 or null when nothing matches.
 */
package com.mivavan.explorer.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivavan.explorer.core.ErrorAnalytics;
import com.mivavan.explorer.core.ExplorerTaskInfo;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.core.fs.filter.SearchFilter;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.MiscUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import static com.mivavan.explorer.core.util.MiscUtils.genArgs;
import static com.mivavan.explorer.core.util.MiscUtils.getStringBuilder;
import static com.mivavan.explorer.core.util.MiscUtils.tryClose;

public class DbHelper extends ContextWrapper {
    /**
     * Opened once in the constructor and never reassigned, so every method shares this handle for
     * the helper's whole lifetime.
     */
    private SQLiteDatabase mDb = null;
    /**
     * The single shared helper; it is created and read only under the DbHelper.class lock in
     * getInstance.
     */
    private static DbHelper instance;

    protected DbHelper(Context context) {
        // Wrapping the application context means the singleton never keeps the caller's context,
        // such as an activity, alive.
        super(context.getApplicationContext());
        // Opening the database here runs OpenHelper.onCreate when the database file is first
        // created, so the tables exist before any other method runs.
        mDb = new OpenHelper(this).getWritableDatabase();
    }

    /**
     * Returns true when at least one DocumentDB row has exactly this _path; moveToFirst on an
     * empty result gives false.
     */
    private boolean documentExisted(String path) {
        boolean existed = false;
        Cursor cursor = mDb.query(
                "DocumentDB",
                genArgs("_path"),
                "_path=?",
                genArgs(path),
                null, null, null);
        if (cursor != null) {
            try{
                existed = cursor.moveToFirst();
            }catch (Throwable e) {
                // Closes the cursor before rethrowing, so a failing moveToFirst does not leave it
                // open.
                tryClose(cursor);
                throw e;
            }
        }
        tryClose(cursor);
        return existed;
    }

    public static DbHelper getInstance(Context context) {
        // Taking the class lock on every call makes concurrent first calls build only one helper;
        // later calls ignore their context argument.
        synchronized (DbHelper.class) {
            if(instance == null) {
                instance = new DbHelper(context);
            }
           return instance;
        }
    }

    /**
     * Returns bookmarks as entries, highest _id first; null selection, args and limit return all
     * rows. The query is DISTINCT over protocol, path and name.
     */
    private ArrayList<ExplorerEntry> queryBookmarks(String selection, String[] selectionArgs, String limit) {
        Cursor cursor = mDb.query(true,
                "BookmarkTbl",
                genArgs("_protocol", "_path", "_name"),
                selection,
                selectionArgs,
                null, null,
                "_id DESC",
                limit);

        ArrayList<ExplorerEntry> bookmarks = new ArrayList<ExplorerEntry>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                try {
                    // Column 0 holds the stored protocol number, which is turned back into a
                    // ProtocolType before the factory builds the entry from path and name.
                    ExplorerEntry entry = MasterFactory.getInstance().createEntry(this,
                            ProtocolType.createProtocol(cursor.getInt(0)), cursor.getString(1), cursor.getString(2), null);

                    if (entry != null) {
                        bookmarks.add(entry);
                    } else {
                        // A row the factory cannot turn into an entry is reported with its path
                        // and left out of the result, so the list can be shorter than the table.
                        String s = cursor.getString(1);
                        ErrorAnalytics.sendError("CREATE NULL BOOKMARK: " + s);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());

        }
        tryClose(cursor);
        return bookmarks;
    }

    /**
     * Builds one Profile per ProfileTbl row that matches the selection. The cursor indexes follow
     * the order of the columns array, so a change to that array must change the getters below as
     * well.
     */
    private ArrayList<Profile> queryProfile(String selection, String[] selectionArgs, String orderBy) {
        ArrayList<Profile> profiles = new ArrayList<>();

        String[] columns = genArgs("_id", "Protocol",
                "Servername",
                "Alias", "Username",
                "Password", "EXT1", "EXT2",
                "EXT3", "EXT4");
        Cursor cursor = this.mDb.query("ProfileTbl", columns, selection, selectionArgs, null, null, orderBy);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Profile profile = new Profile(cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5));
                profile.setExt1(cursor.getString(6));
                profile.setExt2(cursor.getString(7));
                profile.setExt3(cursor.getString(8));
                profile.setExt4(cursor.getString(9));
                profiles.add(profile);
            } while(cursor.moveToNext());
        }
        tryClose(cursor);
        return profiles;
    }

    //Bookmark
    public boolean IsBookmark(ExplorerEntry entry) {
        boolean bookmarked = false;
        Cursor cursor = mDb.query(
                "BookmarkTbl",
                genArgs("_id"),
                "_path=? AND _protocol=?",
                genArgs(entry.getPath(), entry.getProtocolType().getType()),
                null, null, null);
        if (cursor != null) {
            try {
                bookmarked = cursor.moveToFirst();
            }catch (Throwable e) {
                tryClose(cursor);
                throw e;
            }
        }
        tryClose(cursor);
        return bookmarked;
    }

    /**
     * Returns -1 when the entry is not bookmarked; otherwise it returns the number of rows
     * deleted.
     */
    public int RemoveBookmark(ExplorerEntry entry) {
        int RetVal = -1;

        if (IsBookmark(entry)) {
            RetVal = this.removeBookmark(entry.getProtocolType(), entry.getPath());
        }

        return RetVal;
    }

    /**
     * Inserts only when no row has the same path and protocol, which keeps bookmarks unique. It
     * returns the new row id, or -1 when the bookmark already exists or the insert fails.
     */
    public long SetBookmark(ExplorerEntry entry) {
        long rowId = -1;
        if (!this.IsBookmark(entry)) {

            ContentValues args = new ContentValues();

            args.put("_name", entry.getName());
            args.put("_path", entry.getPath());
            args.put("_protocol", entry.getProtocolType().getType());
            rowId = this.mDb.insert("BookmarkTbl", null, args);
        }


        return rowId;
    }

    /**
     * No duplicate check here, unlike insertApp with checkExisting set; calling it twice stores
     * the path twice.
     */
    public long addDocument(String path, int protocolType) {
        ContentValues values = new ContentValues();
        values.put("_path", path);
        values.put("_type", protocolType);

        return this.mDb.insert("DocumentDB", null, values);
    }

    public Long addProfile(Profile profile) {
        return this.mDb.insert("ProfileTbl", null, DbTables.PROFILE.genValues(profile));
    }

    /**
     * Moves every task whose _status is 4 or 5 to status 3 in one update, whatever their ids.
     */
    public void changeAllPendingToFailStatus() {
        ContentValues values = new ContentValues();
        values.put("_status", 3);
        mDb.update("TaskTbl", values, "_status IN (? , ?)",
                genArgs(4, 5));
    }

    public void clearAppDocument() {
        String[] selectionArgs = new String[1];
        // 911 is the document type used for app entries
        selectionArgs[0] = String.valueOf(911);
        // Deletes only the app rows, while clearNonAppDocument deletes everything else; run
        // together they empty DocumentDB.
        this.mDb.delete("DocumentDB", "_type=?", selectionArgs);
    }

    public int clearBookmarks() {
        return this.mDb.delete("BookmarkTbl", null, null);
    }

    public void clearNonAppDocument() {
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(911);
        this.mDb.delete("DocumentDB", "_type!=?", selectionArgs);
    }

    /**
     * Deletes by id alone, so a profile that was never stored, with an id matching no row, deletes
     * nothing.
     */
    public void delProfile(Profile profile) {
        this.mDb.delete("ProfileTbl", "_id=?", genArgs(profile.getId()));
    }

    /**
     * The caller's selection goes straight to TaskTbl; a null selection deletes every task row.
     */
    public void delete(String selection, String[] selectionArgs) {
        this.mDb.delete("TaskTbl", selection, selectionArgs);
    }

    public void deleteSearchRule(SearchFilter filter) {
        mDb.delete("SearchRuleTbl", "_id=?", new String[]{filter.mId + ""});
    }

    /**
     * Reports whether another profile, one with a different _id, already has the same protocol,
     * server name and user name. The formatted selection reads "_id<>? AND Protocol=? AND
     * Servername=? AND Username=?", so a profile never matches its own stored row.
     */
    public boolean existsProfile(Profile profile) {
        String selection = String.format("%s<>? AND %s=? AND %s=? AND %s=?",
                genArgs("_id", "Protocol", "Servername", "Username"));
        String[] selectionArgs = genArgs(profile.getId(), profile.getProtocol().getType(), profile.getHostname(), profile.getUsername());

        Cursor cursor = null;
        try {
            cursor = this.mDb.query("ProfileTbl", genArgs("_id"),
                    selection, selectionArgs, null, null, null);

            return cursor != null && cursor.moveToFirst();
        }finally {
            // The finally block closes the cursor on both the return path and the exception path.
            tryClose(cursor);
        }
    }

    /**
     * Returns the _path of every DocumentDB row whose _type equals protocolType, in the order the
     * query returns them.
     */
    public ArrayList<String> getAllDocuments(int protocolType) {
        Cursor cursor = this.mDb.query("DocumentDB", genArgs("_path"), "_type=?",
                new String[]{protocolType + ""}, null, null, null);

        ArrayList<String> result = new ArrayList<String>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                result.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        tryClose(cursor);

        return result;
    }

    /**
     * Rebuilds every stored search rule. Integer flag columns 3 to 6 and 8 become true only when
     * they hold exactly 1, and the root directory string is wrapped as a local FileEntry.
     */
    public ArrayList<SearchFilter> getAllFilters(){
        String[] columns = new String[]{
                "_id",
                "rule_name",
                "root_directory",
                "search_sub_directory",
                "search_secure",
                "search_hidden",
                "search_directory",
                "search_keyword",
                "is_regex",
                "file_extension",
                "larger_or_equal_kb",
                "smaller_or_equal_kb",
        };
        Cursor cursor = mDb.query("SearchRuleTbl", columns, null, null, null, null, null);
        ArrayList<SearchFilter> result = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SearchFilter filter = new SearchFilter(this,
                        new FileEntry(cursor.getString(2)),
                        cursor.getInt(3) == 1,
                        cursor.getInt(4) == 1,
                        cursor.getInt(5) == 1,
                        cursor.getInt(6) == 1,
                        cursor.getString(7),
                        cursor.getInt(8) == 1,
                        cursor.getString(9),
                        cursor.getInt(10),
                        cursor.getInt(11));
                // The id and name are not constructor arguments, so they are set on the filter
                // after it is built.
                filter.mId = cursor.getLong(0);
                filter.mName = cursor.getString(1);
                result.add(filter);
            } while (cursor.moveToNext());
        }
        tryClose(cursor);
        return result;
    }

    public final ArrayList<ExplorerEntry> getBookmarks() {
        return this.queryBookmarks(null, null, null);
    }

    /**
     * Inlines the type numbers into the SQL text, giving "Protocol IN (a, b, c, d, e, f, g)" with
     * seven cloud types and no bind arguments.
     */
    public ArrayList<Profile> getCloudProfiles() {
        StringBuilder builder = MiscUtils.getStringBuilder();
        builder.append("Protocol").append(" IN (");
        builder.append(ProtocolType.DROPBOX.getType()).append(", ");
        builder.append(ProtocolType.BOX.getType()).append(", ");
        builder.append(ProtocolType.GOOGLEDATA.getType()).append(", ");
        builder.append(ProtocolType.SKYDRIVE.getType()).append(", ");
        builder.append(ProtocolType.SUGARSYNC.getType()).append(", ");
        builder.append(ProtocolType.YANDEX.getType()).append(", ");
        builder.append(ProtocolType.UBUNTU1.getType()).append(')');

        return this.queryProfile(builder.toString(), null, null);
    }

    /**
     * Same approach as getCloudProfiles, but limited to the five network protocols SMB, WebDAV,
     * FTP, FTPS and SFTP.
     */
    public final ArrayList<Profile> getNetworkProfiles() {
        StringBuilder builder = MiscUtils.getStringBuilder();
        builder.append("Protocol IN (")
                .append(ProtocolType.SMB.getType()).append(", ")
                .append(ProtocolType.WEBDAV.getType()).append(", ")
                .append(ProtocolType.FTP.getType()).append(", ")
                .append(ProtocolType.FTPS.getType()).append(", ")
                .append(ProtocolType.SFTP.getType())
                .append(")");

        return this.queryProfile(builder.toString(), null, null);
    }

    /**
     * Returns the first profile that matches protocol, host and user name. An empty result makes
     * get(0) throw, and the empty catch turns that into a null return.
     */
    public final Profile getPassword(ProtocolType protocol, String host, String username) {
        Profile profile = null;
        try {
            profile = this.queryProfile("Protocol=? AND "
                            + "Servername=? AND "
                            + "Username=?", genArgs(protocol.getType(), host, username), null).get(0);

        } catch (Throwable e) {
        }
        return profile;
    }

    public final Profile getProfile(Long pROFILE_ID) {

        Profile p = null;
        try {
            // An id with no matching row ends in get(0) throwing; the trace is printed and null is
            // returned.
            p = this.queryProfile("_id=?", genArgs(String.valueOf(pROFILE_ID)), null).get(0);


        } catch (Throwable e) {
            e.printStackTrace();
        }
        return p;
    }

    public Profile getProfile(String url) throws MalformedURLException {
        URL aURL = new URL(url);
        ProtocolType type = ProtocolType.createProtocol(url);

        // A URL without user info gives an empty user name instead of null, so the indexOf calls
        // below cannot fail on null.
        String userInfo = aURL.getUserInfo() == null ? "" : aURL.getUserInfo();
        String host = aURL.getHost();
        int p = userInfo.indexOf(';');
        // Text up to the first ';' is dropped, which removes a leading domain part from the user
        // name.
        if (p >= 0) {
            userInfo = userInfo.substring(p + 1);
        }
        // The password after ':' is no part of the stored user name.
        p = userInfo.indexOf(':');
        if (p >= 0) {
            userInfo = userInfo.substring(0, p);
        }
        return getPassword(type, host, userInfo);
    }

    /**
     * Returns the _status of the task with this id, or -1 when no row has that id.
     */
    public int getStatus(long id) {
        int status = -1;
        Cursor query = mDb.query("TaskTbl", genArgs("_status"), "_id=?",
                genArgs(id), null, null, null);
        if (query != null) {
            try {
                if (query.moveToNext()) {
                    status = query.getInt(0);
                }
            }catch (Throwable e) {
                tryClose(query);
                throw e;
            }
        }
        tryClose(query);
        return status;
    }

    /**
     * Stores an app as a DocumentDB path built from the scheme, the package name and "?name=" plus
     * the app name, with type 911. It returns -1 when checkExisting is set and that exact path is
     * already stored; otherwise it returns the insert result.
     */
    public long insertApp(String packageName, String appName, boolean checkExisting) {
        long ret = -1;

        String path = getStringBuilder()
                .append(ProtocolType.MIVAVAN.getScheme()).
                append(packageName).append("?name=").append(appName).toString();

        if (!checkExisting || !documentExisted(path)) {
            ContentValues values = new ContentValues();
            values.put("_path", path);
            values.put("_type", 911);

            ret = this.mDb.insert("DocumentDB", null, values);
        }

        return ret;
    }

    /**
     * The DbTables helpers build the ContentValues for this insert and the two below, so the
     * column layout is defined there.
     */
    public long insertPlayable(Playable playable) {
        ContentValues values = DbTables.STREAMINGMAP.genValues(playable);
        return mDb.insert("StreamTbl", null, values);
    }

    public long insertRemoteServiceEntry(ExplorerTaskInfo info) {
        ContentValues cv = DbTables.TASKINFO.genSearchValues(info);
        return mDb.insert("TaskTbl", null, cv);
    }

    public long insertSearchRule(SearchFilter filter) {
        ContentValues values = DbTables.SEARCHRULE.genValues(filter);
        return mDb.insert("SearchRuleTbl", null, values);
    }

    /**
     * Rebuilds the playable stored under this id from its protocol, path, name and mime type, or
     * returns null when no row matches.
     */
    public Playable loadPlayable(long id) {
        Playable playable = null;
        Cursor cursor = mDb.query("StreamTbl", genArgs("_protocol", "_path", "_name", "_mime"), "_id=?", genArgs(id), null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            try {
                ProtocolType protocol = ProtocolType.createProtocol(cursor.getInt(0));
                playable = MasterFactory.getInstance().createPlayable(this, protocol, cursor.getString(1), cursor.getString(2), cursor.getString(3));
            }finally {
                tryClose(cursor);
            }
        }
        tryClose(cursor);
        return playable;
    }

    /**
     * Returns every task, newest _created first. On a fresh cursor the first moveToNext lands on
     * the first row, so no row is skipped.
     */
    public ArrayList queryAllTasks() {
        Cursor cursor = null;
        try {
            cursor = this.mDb.query("TaskTbl",
                    DbTables.TASKINFO.COLUMNS,
                    null, null, null, null, "_created DESC");
            ArrayList searchEntries = new ArrayList<>();
            if (cursor != null && cursor.moveToNext()) {
                do {
                    searchEntries.add(DbTables.TASKINFO.convertCursorToRemoteEntry(cursor));
                } while (cursor.moveToNext());
            }
            return searchEntries;
        }finally {
            tryClose(cursor);
        }
    }

    /**
     * Returns the _id of the first StreamTbl row with the playable's path, or -1 when none exists.
     */
    public long queryPlayableId(Playable playable) {
        long resultId = -1;
        Cursor cursor = mDb.query("StreamTbl", genArgs("_id"), "_path=?",
                genArgs(playable.getPath()), null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            try{
                resultId = cursor.getLong(0);
            }finally {
                tryClose(cursor);
            }
        }
        tryClose(cursor);
        return resultId;
    }

    /**
     * Deletes tasks whose _status is 1 or 2 and returns how many were removed.
     */
    public int removeAllComplete() {
        return mDb.delete("TaskTbl","_status IN (?,?)",
                genArgs(2, 1));
    }

    public int removeApp(String packageName) {
        // The trailing "?name=%" makes LIKE match the stored path for this package whatever app
        // name follows.
        String path = ProtocolType.MIVAVAN.toString() + "://" + packageName + "?name=%";
        int RetVal = this.mDb.delete("DocumentDB", "_path LIKE ?", genArgs(path));

        return RetVal;
    }

    /**
     * Deletes only on an exact path and protocol match, the same key that IsBookmark checks.
     */
    public int removeBookmark(ProtocolType protocol, String path) {
        return this.mDb.delete("BookmarkTbl","_path=? AND _protocol=?",
                genArgs(path, protocol.getType()));
    }

    /**
     * Overwrites every column that genValues produces on the row with the profile's id.
     */
    public void updateProfile(Profile profile) {
        this.mDb.update("ProfileTbl",
                DbTables.PROFILE.genValues(profile), "_id=?", genArgs(profile.getId()));
    }

    /**
     * Only the columns that genUpdateValues fills are changed, on the task row with info.id.
     */
    public void updateRemoteEntryStatus(ExplorerTaskInfo info) {
        ContentValues cv = DbTables.TASKINFO.genUpdateValues(info);
        this.mDb.update("TaskTbl",cv,"_id=?",genArgs(info.id));
    }

    /**
     * Creates the database file at version 1 and builds every table the first time it is opened.
     */
    public static class OpenHelper extends SQLiteOpenHelper {
        private static int DATABASE_VERSION = 1;
        private static String DATABASE_NAME = "mivavanExplorer.db";
        private Context mContext;

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DbTables.TASKINFO.setupTable(db);
            DbTables.PROFILE.setupTable(db);
            DbTables.BOOKMARK.setupTable(db);
            DbTables.DOCUMENT.setupTable(db);
            DbTables.STREAMINGMAP.setupTable(db);
            // The search rule table alone also receives the context in its setup call.
            DbTables.SEARCHRULE.setupTable(db,mContext);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
