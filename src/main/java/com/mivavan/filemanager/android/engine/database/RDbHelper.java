/*
 * Supplies a lazily created, process-wide helper for the remote-profile database and points it at
 * one of two content-provider authorities, chosen from the running package name.
 */
package com.mivavan.filemanager.android.engine.database;

import android.content.Context;
import android.net.Uri;

import com.mivavan.remote.db.AbstractRDbHelper;

public class RDbHelper extends AbstractRDbHelper {

    private static volatile RDbHelper mDbHelper = null;

    /**
     * Double-checked locking on the volatile field creates one instance. Only the first call needs
     * a non-null context; later calls return the existing helper whatever is passed.
     */
    public static RDbHelper getInstance(Context context) {
        if (mDbHelper == null) {
            synchronized (RDbHelper.class) {
                if (mDbHelper == null) {
                    if (context != null)
                        mDbHelper = new RDbHelper(context);
                    else
                        throw new IllegalArgumentException("haven't context to open database.");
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
        String cAuthority;
        // Only an exact package-name match selects the first authority; every other package gets
        // the second.
        if ("com.mivavan.explorerpro2".equals(context.getPackageName()))
            cAuthority = "com.mivavan.remote.providers.remoteContentProvider";
        else
            cAuthority = "com.mivavan.remote.providers.remoteContentProviderFree";


        // Both URIs share the chosen authority and differ only in the appended path segment.
        mStatusContentUri = Uri.withAppendedPath(Uri.parse("content://" + cAuthority), "status");
        mProfileUri = Uri.withAppendedPath(Uri.parse("content://" + cAuthority), "profiles");
    }

}
