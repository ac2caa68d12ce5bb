/*
 * Stores one refresh token per account id in a local SQLite table and reads it back. A single
 * shared instance opens the database when it is built. DatabaseHelper creates the table on first
 * open through SkyDriveTables, whose column names the query and insert methods also use.
 */
package com.mivavan.explorer.core.fs.cloud.skydrive;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.mivavan.explorer.core.util.MiscUtils;

public class SkyDriveCacheDb extends ContextWrapper {

	protected SQLiteDatabase mDatabase;
	protected SQLiteOpenHelper mHelper;
	private static SkyDriveCacheDb mInstance;

	/**
	 * Opening the writable database here runs DatabaseHelper.onCreate on first use, so the table
	 * exists before any query runs.
	 */
	private SkyDriveCacheDb(Context context) {
		super(context);
		mHelper = new DatabaseHelper(this);
		mDatabase = mHelper.getWritableDatabase();
	}

	/**
	 * The first caller's context is kept for the life of the instance; contexts passed by later
	 * calls are ignored.
	 */
	public static SkyDriveCacheDb getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SkyDriveCacheDb(context);
		}
		return mInstance;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, "skydrive.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			SkyDriveTables.SKYDRIVE_AUTHEN.setupTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

		}

	}

	/**
	 * Returns the token from the first matching row. It returns null when the cursor is null or
	 * has no rows, and the finally block closes the cursor on every path.
	 */
	public String getSkyDriveRefreshToken(String uid) {
		String query;
		String[] columns = new String[] {
			SkyDriveTables.SKYDRIVE_AUTHEN.KEY_REFRESH_TOKEN
		};
		// The uid is bound as a query argument rather than written into the SQL text.
		String selection = SkyDriveTables.SKYDRIVE_AUTHEN.KEY_AUTHEN_UID + "=?";
		String[] selectionArgs = MiscUtils.genArgs(uid);
		Cursor cursor = mDatabase.query(
				SkyDriveTables.SKYDRIVE_AUTHEN.TABLE_NAME, columns, selection,
				selectionArgs, null, null, null);
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					query = cursor.getString(0);
					return query;
				}
				query = null;
				return query;
			}
			query = null;
		} finally {
			MiscUtils.tryClose(cursor);
		}
		return query;
	}

	/**
	 * Replaces any rows for this uid with a new row. The table has no uniqueness on uid, and
	 * lookups read only the first row returned.
	 */
	public void insertSkyDriveToken(String uid, String token) {
		ContentValues values = SkyDriveTables.SKYDRIVE_AUTHEN.genValues(uid,
				token);
		mDatabase.delete(SkyDriveTables.SKYDRIVE_AUTHEN.TABLE_NAME,
				SkyDriveTables.SKYDRIVE_AUTHEN.KEY_AUTHEN_UID + "=?", MiscUtils.genArgs(uid));
		mDatabase.insert(SkyDriveTables.SKYDRIVE_AUTHEN.TABLE_NAME, null,
				values);
	}

	public static class SkyDriveTables {

		public static class SKYDRIVE_AUTHEN {
			static final String TABLE_NAME = "SkyDriveAuthenDB";
			static final String KEY_ID = BaseColumns._ID;
			static final String KEY_AUTHEN_UID = "authen_uid";
			static final String KEY_REFRESH_TOKEN = "refresh_token";

			public static void setupTable(SQLiteDatabase db) {
				// IF NOT EXISTS makes a repeated run harmless. The columns are an autoincrement
				// _id, then uid and token as text.
				String format = "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s TEXT)";
				String table_creator = String.format(format, TABLE_NAME,
						KEY_ID, KEY_AUTHEN_UID, KEY_REFRESH_TOKEN);
				db.execSQL(table_creator);
			}

			/**
			 * The keys match the column names used when the table was created, so each value lands
			 * in its own column.
			 */
			public static ContentValues genValues(String uid, String token) {
				ContentValues values = new ContentValues();
				values.put(KEY_AUTHEN_UID, uid);
				values.put(KEY_REFRESH_TOKEN, token);

				return values;
			}

		}

	}

}
