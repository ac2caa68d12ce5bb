/*
 * Reads and writes three tables through the app's ContentResolver: queued remote service entries,
 * connection profiles and sync log rows. The subclass's init picks the three content URIs, and
 * every method here sends its query, insert, update or delete to one of them. Most methods catch
 * exceptions themselves and return a marker instead: -1, 0, null or an empty or partial list.
 * Entries are added with insertRemoteServiceEntry, taken oldest first with getNextPendingEntry,
 * and moved between status codes with updateRemoteEntryStatus and the bulk status methods.
 */
package com.mivavan.remote.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.model.SyncLog;
import com.mivavan.remote.profile.Profile;
import com.mivavan.remote.profile.ProtocolType;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public abstract class AbstractRDbHelper implements Const {

    public static final String PROFILE_PATH = "profiles";

    public static final String STATUS_PATH = "status";

    public static final String SYNCLOG_PATH = "synclog";

    protected Context mContext = null;

    /**
     * Used by every queue-entry query, update and delete here; it has no initializer, so init must
     * set it before any entry method is called.
     */
    protected Uri mStatusContentUri;

    protected Uri mProfileUri;

    protected Uri mSyncLogUri;

    protected static final String AUTHORITY_FREE = "com.mivavan.remote.providers.remoteContentProviderFree";

    /**
     * mContext is stored before init runs, so init can already use it. Subclass field initializers
     * have not run yet at this point, so init should not depend on them.
     */
    protected AbstractRDbHelper(Context context) {
        mContext = context;

        init(context);
    }

    /**
     * Must set mStatusContentUri, mProfileUri and mSyncLogUri; the methods below use them without
     * a null check.
     */
    protected abstract void init(Context context);

    /**
     * Writes the values from genUpdateValues to the row whose _id equals the entry's id; if no row
     * matches, nothing changes, and exceptions are only printed.
     */
    public void updateRemoteEntryStatus(RemoteServiceEntry mRemoteServiceEntry) {
        try {

            ContentValues values = RemoteDatabase.SERVICEENTRY.genUpdateValues(mRemoteServiceEntry);

            mContext.getContentResolver().update(mStatusContentUri, values, "_id=?",
                    MiscUtils.genArgs(Long.valueOf(mRemoteServiceEntry.id)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first row of a query sorted by _created ascending, which is the oldest status-3
     * entry of this adapter type. It returns null when nothing matches or the query fails.
     */
    public RemoteServiceEntry getNextPendingEntry(int whichRemoteAdapter) {
        try {
            // This projection fixes the column order passed to convertCursorToRemoteEntry; both
            // query methods below repeat the same list, so the three copies must stay in step.
            String[] COLUMNS = { "_id", "_type", "_direct", "_status", "_rpath", "_rusr", "_rpassword", "_rscheme",
                    "_lpath", "_created", "_last_modified", "_title", "_size", "_reason_code", "_reason", "_session",
                    "_minetype", "_remove", "_ext1", "_ext2", "_ext3", "_ext4" };
            // oldest entry of the given type with status 3 (pending)
            Cursor c = mContext.getContentResolver().query(mStatusContentUri, COLUMNS,
                    "_type=? AND _status=?",
                    MiscUtils.genArgs(Integer.valueOf(whichRemoteAdapter), Integer.valueOf(3)), "_created ASC");
            try {
                if (c != null)
                    if (c.moveToNext()) {
                        return RemoteDatabase.SERVICEENTRY.convertCursorToRemoteEntry(c);
                    }
            } finally {
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * The selection and arguments go to the provider unchanged, so the caller owns the column
     * names and placeholder count; failures are only printed.
     */
    public void delete(String where, String[] ARGS) {
        try {
            mContext.getContentResolver().delete(mStatusContentUri, where, ARGS);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Converts every matching row, in the given order. If an exception stops the loop, the entries
     * read so far are still returned, so an empty list can mean no match or an early failure.
     */
    public ArrayList<RemoteServiceEntry> query(String orderBy, String where, String... ARGS) {
        ArrayList<RemoteServiceEntry> entries = new ArrayList<RemoteServiceEntry>();

        try {
            String[] COLUMNS = { "_id", "_type", "_direct", "_status", "_rpath", "_rusr", "_rpassword", "_rscheme",
                    "_lpath", "_created", "_last_modified", "_title", "_size", "_reason_code", "_reason", "_session",
                    "_minetype", "_remove", "_ext1", "_ext2", "_ext3", "_ext4" };
            Cursor c = mContext.getContentResolver().query(mStatusContentUri, COLUMNS, where, ARGS,
                    orderBy);
            try {
                if (c != null) {

                    // A new cursor sits before the first row, so moveToNext here selects row one
                    // and the do-while reads each row exactly once.
                    if (c.moveToNext()) {
                        do {
                            RemoteServiceEntry item = RemoteDatabase.SERVICEENTRY.convertCursorToRemoteEntry(c);
                            entries.add(item);
                        } while (c.moveToNext());
                    }
                }
            } finally {
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return entries;
    }

    /**
     * Unordered variant; passes a null orderBy through to the provider.
     */
    public ArrayList<RemoteServiceEntry> query(String where, String... ARGS) {
        return query(null, where, ARGS);
    }

    /**
     * Looks up one entry by primary key; null if no row has this id or the query fails.
     */
    public RemoteServiceEntry query(long entryId) {

        try {
            String[] COLUMNS = { "_id", "_type", "_direct", "_status", "_rpath", "_rusr", "_rpassword", "_rscheme",
                    "_lpath", "_created", "_last_modified", "_title", "_size", "_reason_code", "_reason", "_session",
                    "_minetype", "_remove", "_ext1", "_ext2", "_ext3", "_ext4" };
            Cursor c = mContext.getContentResolver().query(mStatusContentUri, COLUMNS,
                    " _id=?", MiscUtils.genArgs(Long.valueOf(entryId)), null);
            try {
                if (c != null) {
                    if (c.moveToNext()) {

                        RemoteServiceEntry entry = RemoteDatabase.SERVICEENTRY.convertCursorToRemoteEntry(c);

                        return entry;

                    }
                }
            } finally {
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The new id is taken from the last path segment of the URI the provider returns, e.g. a URI
     * ending in /42 gives 42. A failed insert, or a segment that is not a number, leaves -1.
     */
    public long insertRemoteServiceEntry(RemoteServiceEntry entry) {
        long id = -1;
        try {

            ContentValues cv = RemoteDatabase.SERVICEENTRY.genSearchValues(entry);

            Uri uri = mContext.getContentResolver().insert(mStatusContentUri, cv);

            id = Long.parseLong(uri.getLastPathSegment());

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Returns the _id of the first entry with this local path and status 5, or -1. This method has
     * no catch, so resolver exceptions reach the caller, while the finally still closes the
     * cursor.
     */
    public long existedViewRequest(String filePath) {

        Cursor c = null;

        try {
            c = mContext.getContentResolver().query(mStatusContentUri, new String[] { "_id" },
                    "_lpath=? AND _status=?",
                    MiscUtils.genArgs(filePath, Integer.valueOf(5)), null);
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            MiscUtils.tryClose(c);
        }

        return -1;

    }

    public void changePendingToFailStatus(ProtocolType protocolType) {
        // entries of this type with status 3 or 4 are set to status 1
        ContentValues toReplace = new ContentValues();
        toReplace.put("_status", Integer.valueOf(1));

        try {
            // One update call changes both statuses together; the number of changed rows is not
            // returned.
            mContext.getContentResolver().update(
                    mStatusContentUri,
                    toReplace,
                    "(_status=? OR _status=? ) AND _type=?",
                    MiscUtils.genArgs(Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(protocolType.getType())));
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads only the _status column of one entry; -1 means no row with this id, or a failed query.
     */
    public int getStatus(long id) {
        try {
            Cursor c = mContext.getContentResolver().query(mStatusContentUri, MiscUtils.genArgs("_status"),
                    "_id=?", MiscUtils.genArgs(Long.valueOf(id)), null);
            try {
                if (c != null) {
                    if (c.moveToNext()) {
                        return c.getInt(0);
                    }
                }
            } finally {
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Counts entries with status 3 or 4 across all types; the count(_id) projection gives one row
     * holding the count, and -1 means the query failed.
     */
    public int getInQueueCount() {
        try {
            Cursor c = mContext.getContentResolver().query(
                    mStatusContentUri, MiscUtils.genArgs("count(_id)"), "_status=? OR _status=? ",
                    MiscUtils.genArgs(Integer.valueOf(3), Integer.valueOf(4)), null);
            try {
                if (c != null) {
                    if (c.moveToFirst()) {
                        return c.getInt(0);
                    }
                }
            } finally {
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The same count, limited to one _direct value; the status arguments come in the order 4, 3,
     * which selects the same set as getInQueueCount.
     */
    public int getDirectionInQueueCount(int direction) {
        try {
            Cursor c = mContext.getContentResolver().query(
                    mStatusContentUri, MiscUtils.genArgs("count(_id)"),
                    "_direct=? AND ( _status=? OR _status=? )",
                    MiscUtils.genArgs(Integer.valueOf(direction), Integer.valueOf(4), Integer.valueOf(3)), null);
            try {
                if (c != null) {
                    if (c.moveToFirst()) {
                        return c.getInt(0);
                    }
                }
            } finally {
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Counts entries with exactly the given status; -1 on failure.
     */
    public int getStatusInQueueCount(int status) {
        try {
            Cursor c = mContext.getContentResolver().query(mStatusContentUri,
                    MiscUtils.genArgs("count(_id)"), "_status=?",
                    MiscUtils.genArgs(Integer.valueOf(status)), null);
            try {
                if (c != null) {
                    if (c.moveToFirst()) {
                        return c.getInt(0);
                    }
                }
            } finally {
                c.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Deletes all entries with status 5 or 2 and returns the provider's deleted-row count;
     * exceptions are dropped and give 0.
     */
    public int removeAllComplete() {
        int row = 0;
        try {
            String where = "_status IN (?,?)";

            row = mContext.getContentResolver().delete(mStatusContentUri, where,
                    MiscUtils.genArgs(Integer.valueOf(5), Integer.valueOf(2)));

        } catch (Throwable e) {
        }

        return row;
    }

    /**
     * Shared reader for the profiles table, used by every profile lookup below. It returns an
     * empty list for a null or empty cursor, and the rows read so far if an exception stops the
     * loop.
     */
    private ArrayList<Profile> querySambaProfile(String WHERE, String[] ARGS, String LIMIT) {
        ArrayList<Profile> profiles = new ArrayList<Profile>();

        try {
            String[] COLUMNS = { "_id", "Protocol", "Servername", "Alias", "Username", "Password", "EXT1",
                    "EXT2", "EXT3", "EXT4" };
            Cursor cur = mContext.getContentResolver().query(mProfileUri, COLUMNS, WHERE, ARGS, null);
            try {
                if (cur == null)
                    return profiles;
                if (!cur.moveToFirst())
                    return profiles;
                do {
                    // Constructor arguments come from COLUMNS positions 0 to 5 in order, so
                    // reordering COLUMNS changes which value goes into which field.
                    Profile p = new Profile(cur.getInt(0), cur.getInt(1), cur.getString(2), cur.getString(3), cur.getString(4),
                            cur.getString(5));
                    p.setExt1(cur.getString(6));
                    p.setExt2(cur.getString(7));
                    p.setExt3(cur.getString(8));
                    p.setExt4(cur.getString(9));
                    profiles.add(p);
                } while (cur.moveToNext());
            } finally {
                MiscUtils.tryClose(cur);
            }
        } catch (Throwable e) {
        }

        return profiles;
    }

    public final ArrayList<Profile> getNetworkProfiles() {
        // The four cloud type codes are formatted into the SQL text, not bound as arguments; %d
        // needs getType to return an integral value, or String.format throws before any query.
        String WHERE = String.format("%s NOT IN (%d, %d, %d, %d)", "Protocol", ProtocolType.DROPBOX.getType(),
                ProtocolType.BOX.getType(), ProtocolType.GOOGLEDATA.getType(), ProtocolType.SKYDRIVE.getType());
        return querySambaProfile(WHERE, null, null);
    }

    /**
     * Every profile, unfiltered.
     */
    public final ArrayList<Profile> getProfiles() {

        return querySambaProfile(null, null, null);

    }

    /**
     * Takes the first row with this _id. An empty result makes get(0) throw, and that is caught
     * and turned into null.
     */
    public final Profile getProfile(Long id) {

        try {
            ArrayList<Profile> profiles = querySambaProfile("_id=?", MiscUtils.genArgs(String.valueOf(id)),
                    null);

            return profiles.get(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * Returns the whole first Profile matching protocol, host and user name, not just a password;
     * with no match, the exception from get(0) is swallowed and null is returned.
     */
    public final Profile getPassword(ProtocolType protocolType, String hostname, String username) {
        try {
            ArrayList<Profile> profiles = querySambaProfile(
                    "Protocol=? AND Servername=? AND Username=?",
                    MiscUtils.genArgs(protocolType.getType(), hostname, username), null);

            return profiles.get(0);
        } catch (Throwable e) {

        }

        return null;

    }

    /**
     * True when a row with a different _id already has the same protocol, host and user name;
     * false when there is none or the query throws.
     */
    public boolean existsProfile(Profile profile) {
        String WHERE = String.format("%s<>? AND %s=? AND %s=? AND %s=?", "_id", "Protocol", "Servername", "Username");
        String[] ARGS = MiscUtils.genArgs(profile.getId(), profile.getProtocol().getType(), profile.getHostname(),
                profile.getUsername());
        Cursor cur = null;

        try {
            cur = mContext.getContentResolver().query(mProfileUri, MiscUtils.genArgs("_id"), WHERE, ARGS, null);
            boolean exists = cur != null && cur.moveToFirst();
            return exists;
        } catch (Throwable e) {
        } finally {
            MiscUtils.tryClose(cur);
        }

        return false;

    }

    /**
     * Returns 1 when no profile has this protocol, host and user name. With compareItSelf it
     * compares the password with the first match: 1 if different, 0 if equal. Otherwise several
     * matches compare against a row other than the profile's own, and a single match returns 1 if
     * the profile stored under this id differs by Profile.equals, else -1. There is no catch, so
     * query errors reach the caller.
     */
    public int existsProfile(Profile profile, boolean compareItSelf) {
        int result = 1;

        String WHERE = String.format("%s =? AND %s =? AND %s=?", "Protocol", "Servername", "Username");
        String[] ARGS = MiscUtils.genArgs(profile.getProtocol().getType(), profile.getHostname(), profile.getUsername());

        Cursor cur = null;

        try {
            cur = mContext.getContentResolver().query(mProfileUri, MiscUtils.genArgs("_id", "Password"), WHERE, ARGS, null);

            if (cur == null) {
                return result;
            }

            if (!cur.moveToFirst()) {
                return result;
            }

            Profile oldprofile;
            if (compareItSelf) {
                // equals is called on the argument's password, so that must be non-null; a null
                // stored password counts as different and gives 1.
                return !profile.getPassword().equals(cur.getString(1)) ? 1 : 0;
            } else {
                // Loaded by id in a separate query before the count check; only the single-match
                // branch reads it.
                oldprofile = getProfile(Long.valueOf(profile.getId()));
                // E.g. if rows 7 then 9 match and the profile id is 7, the cursor moves to 9 and
                // compares that password. If 9 comes first, it is compared without moving. No sort
                // order is given, so which row comes first depends on the provider.
                if (cur.getCount() > 1) {
                    // skip the row of the profile itself
                    if (profile.getId() == cur.getInt(0))
                        cur.moveToNext();
                    return !profile.getPassword().equals(cur.getString(1)) ? 1 : 0;
                } else {
                    if (!profile.equals(oldprofile)) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            }

        } finally {
            MiscUtils.tryClose(cur);
        }

    }

    /**
     * Overwrites the row with the same _id using genValues; failures are ignored.
     */
    public void updateProfile(Profile profile) {
        try {
            mContext.getContentResolver().update(mProfileUri, RemoteDatabase.PROFILE.genValues(profile), "_id=?",
                    MiscUtils.genArgs(Long.valueOf(profile.getId())));
        } catch (Throwable e) {
        }

    }

    /**
     * Deletes by _id; no result or error is reported.
     */
    public void delProfile(Profile p) {
        try {
            mContext.getContentResolver().delete(mProfileUri, "_id=?", MiscUtils.genArgs(Long.valueOf(p.getId())));
        } catch (Throwable e) {
        }
    }

    /**
     * Returns the new row id from the inserted URI, or 0 if the insert fails, while
     * insertCloudProfile returns -1 in the same case.
     */
    public Long addProfile(Profile p) {

        Long id = 0l;
        try {
            Uri uri = mContext.getContentResolver().insert(mProfileUri, RemoteDatabase.PROFILE.genValues(p));

            id = Long.parseLong(uri.getLastPathSegment());
        } catch (Throwable e) {

        }
        return id;
    }

    /**
     * Looks up the stored profile for a URL string by protocol, host and user name. new URL throws
     * MalformedURLException for a scheme that has no registered handler, and that exception
     * reaches the caller.
     */
    public Profile getProfile(String sambaPath) throws MalformedURLException {
        URL parsedUrl = new URL(sambaPath);
        ProtocolType protocol = ProtocolType.createProtocol(sambaPath);
        String userInfo = parsedUrl.getUserInfo();
        String hostname = parsedUrl.getHost();
        String userNameStr = userInfo;

        // user info may be given as "domain;user"
        if (userInfo != null && userInfo.contains(";")) {
            String[] s = userInfo.split(";");
            // For user info "dom;user" the name searched is "user"; anything after a second
            // semicolon is ignored.
            userNameStr = s[1];
            return getPassword(protocol, hostname, userNameStr);
        }

        // Without a semicolon, the whole user info string is used as the user name.
        return getPassword(protocol, hostname, userNameStr);

    }

    /**
     * The opposite filter to getNetworkProfiles: only the four cloud protocol types.
     */
    public ArrayList<Profile> getCloudProfiles() {
        String WHERE = String.format("%s IN (%d, %d, %d, %d)", "Protocol", ProtocolType.DROPBOX.getType(),
                ProtocolType.BOX.getType(), ProtocolType.GOOGLEDATA.getType(), ProtocolType.SKYDRIVE.getType());
        return querySambaProfile(WHERE, null, null);
    }

    public ArrayList<Profile> getCloudProfiles(ProtocolType type) {
        // Profiles of one protocol type, with its code formatted into the selection text.
        String WHERE = String.format("%s = %d", "Protocol", type.getType());
        return querySambaProfile(WHERE, null, null);
    }

    /**
     * Removes every profile with this protocol type, not just one account.
     */
    public void deleteCloudProfile(ProtocolType type) {
        String WHERE = "Protocol=?";
        String[] ARGS = MiscUtils.genArgs(type.getType());
        try {
            mContext.getContentResolver().delete(mProfileUri, WHERE, ARGS);
        } catch (Throwable e) {
        }
    }

    /**
     * The same insert as addProfile, but failure is marked with -1.
     */
    public long insertCloudProfile(Profile profile) {
        long id = -1;
        try {
            Uri uri = mContext.getContentResolver().insert(mProfileUri, RemoteDatabase.PROFILE.genValues(profile));
            id = Long.parseLong(uri.getLastPathSegment());
        } catch (Throwable e) {
        }
        return id;

    }

    /**
     * Adds one sync log row; only Exception is caught, so an Error thrown by the resolver still
     * propagates.
     */
    public void insertLog(SyncLog log) {
        try {
            ContentValues value = RemoteDatabase.SYNCLOG.genValues(log);
            mContext.getContentResolver().insert(mSyncLogUri, value);
        } catch (Exception e) {

        }

    }

    /**
     * Returns log rows in provider order, each field read by its COLUMNS position; an exception
     * stops the loop and returns the rows read so far.
     */
    public ArrayList<SyncLog> getLog(long taskId) {
        String[] COLUMNS = { "_taskid", "_srcPath", "_destPath", "_action", "_status", "_created", "_msg" };
        String WHERE = "";
        String[] ARGS = null;

        // -1 selects the logs of all tasks
        if (taskId != -1) {
            WHERE = "_taskid=?";
            ARGS = MiscUtils.genArgs(taskId);
        }

        ArrayList<SyncLog> logs = new ArrayList<SyncLog>();

        try {
            Cursor cursor = mContext.getContentResolver().query(mSyncLogUri, COLUMNS, WHERE, ARGS, null);
            try {
                if (cursor == null)
                    return logs;
                if (!cursor.moveToFirst())
                    return logs;
                do {
                    SyncLog log = new SyncLog();
                    // desPath is filled from _destPath and time from _created, so field and column
                    // names differ here.
                    log.taskId = cursor.getLong(0);
                    log.srcPath = cursor.getString(1);
                    log.desPath = cursor.getString(2);
                    log.action = cursor.getInt(3);
                    log.status = cursor.getInt(4);
                    log.time = cursor.getLong(5);
                    log.extraMsg = cursor.getString(6);

                    logs.add(log);
                } while (cursor.moveToNext());
            } finally {
                MiscUtils.tryClose(cursor);
            }
        } catch (Throwable e) {
        }
        return logs;
    }
}
