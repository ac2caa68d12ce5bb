/*
 * Provides one shared database helper per process, whose init step points the status, profile and
 * sync-log URIs at a single content provider authority. getInstance creates it lazily with
 * double-checked locking on a volatile field, so the first caller must pass a non-null context.
 */
package com.mivavan.explorer.engine.database;

import android.content.Context;
import android.net.Uri;

import com.mivavan.remote.db.AbstractRDbHelper;

public class RDbHelper extends AbstractRDbHelper {

	private static volatile RDbHelper mDbHelper = null;

	public static RDbHelper getInstance(Context context) {
		if (mDbHelper == null) {
			synchronized (RDbHelper.class) {
				// A null context only fails while no instance exists yet; once the helper is
				// built, the context argument of later calls is ignored.
				if (mDbHelper == null && context == null) {
					throw new IllegalArgumentException("There not context to open database.");
				} else if (mDbHelper == null) {
					mDbHelper = new RDbHelper(context);
				}
			}
		}
		return mDbHelper;
	}

	protected RDbHelper(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		// All three URIs share the same authority and differ only in the appended path segment.
		mStatusContentUri = Uri.withAppendedPath(Uri.parse("content://com.mivavan.remote.providers.remoteContentProviderFree"),
				"status");

		mProfileUri = Uri.withAppendedPath(Uri.parse("content://com.mivavan.remote.providers.remoteContentProviderFree"),
				"profiles");

		mSyncLogUri = Uri.withAppendedPath(Uri.parse("content://com.mivavan.remote.providers.remoteContentProviderFree"),
				"synclog");
	}
}
