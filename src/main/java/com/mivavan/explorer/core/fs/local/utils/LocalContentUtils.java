/*
 * Reads and writes Android MediaStore and PackageManager data for local file entries. Entries that
 * implement Idable are looked up by their MediaStore row id, others by matching the DATA column
 * against their path. The info methods turn the first matching row, or the parsed package archive,
 * into localized label/value pairs for display. They add only fields with a usable value and
 * return an empty list when nothing matches. Methods that open a cursor close it themselves.
 */
package com.mivavan.explorer.core.fs.local.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.NameValuePair;
import com.mivavan.explorer.core.util.NameValuePair.StringNameValuePair;
import com.mivavan.explorer.core.util.ThumbnailUtils.Idable;

import java.util.ArrayList;
import java.util.Date;

public class LocalContentUtils {


    /**
     * Inserts a row into the external playlists table and returns its id, or -1 when insert
     * returns null.
     */
    public static long createNewPlaylist(ContentResolver cr, String name) {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Playlists.NAME, name);
        // MediaStore date columns hold seconds, hence the division by 1000; e.g. 5500 ms is stored
        // as 5.
        cv.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
        cv.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        Uri uri = cr.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cv);
        if (uri != null) {
            // The new row's id is the last path segment of the returned URI, e.g. a URI ending in
            // /12 gives 12.
            return Long.valueOf(uri.getLastPathSegment());
        }

        return -1;
    }

    /**
     * Returns the Idable id directly without a query. Otherwise it queries the table for the
     * entry's type by path and returns the first column of the first row. It returns -1 when the
     * type is not image, video or sound, or when no row matches.
     */
    public static long getContentId(ContentResolver cr, ExplorerEntry entry) {
        Cursor c = null;
        if (entry instanceof Idable) {
            return ((Idable) entry).getId();
        } else {
            try {
                switch (entry.getType()) {
                    case IMAGE:
                        c = cr.query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{Images.Media._ID}, Images.Media.DATA + "=?", MiscUtils.genArgs(entry.getPath()), null);
                        break;
                    case VIDEO:
                        c = cr.query(Video.Media.EXTERNAL_CONTENT_URI, new String[]{Video.Media._ID}, Video.Media.DATA + "=?", MiscUtils.genArgs(entry.getPath()), null);
                        break;
                    case SOUND:
                        // For sound entries the query reads the album id column rather than the
                        // row id.
                        c = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, new String[]{Audio.Media.ALBUM_ID}, Audio.Media.DATA + "=?", MiscUtils.genArgs(entry.getPath()), null);
                        break;
                }
                if (c != null && c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                // A finally block runs even on the early return inside try, so the cursor is
                // closed on every path.
                MiscUtils.tryClose(c);
            }
        }
        return -1;
    }

    @TargetApi(16)
    public static ArrayList<StringNameValuePair> getImageInfo(Context context, ExplorerEntry entry) {
        ArrayList<StringNameValuePair> infos = new ArrayList<StringNameValuePair>();
        // Below API 16 nothing is queried and the list is returned empty.
        if (Build.VERSION.SDK_INT >= 16) {

            String[] projections = new String[]{Images.Media.DATE_TAKEN, Images.Media.WIDTH, Images.Media.HEIGHT};
            Cursor cursor;
            if (entry instanceof Idable) {
                cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, projections, Images.Media._ID + "=?", MiscUtils.genArgs(((Idable) entry).getId()), null);
            } else {
                cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, projections, Images.Media.DATA + "=?", MiscUtils.genArgs(entry.getPath()), null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                // DATE_TAKEN is in milliseconds and goes straight to Date; zero or a negative
                // value is skipped.
                long datetaken = cursor.getLong(0);
                if (datetaken > 0) {
                    infos.add(new StringNameValuePair(context.getString(R.string.date_taken), ExplorerEntry.DATE_FORMAT.format(new Date(datetaken))));
                }
                int[] size = new int[]{cursor.getInt(1), cursor.getInt(2)};
                // Resolution is added only when both sides are positive, e.g. 4000 and 3000 give
                // "4000x3000".
                if (size[0] > 0 && size[1] > 0) {
                    String resolution = size[0] + "x" + size[1];
                    infos.add(new StringNameValuePair(context.getString(R.string.image_size), resolution));
                }
            }
            MiscUtils.tryClose(cursor);
        }

        return infos;
    }

    public static ArrayList<StringNameValuePair> getMusicInfo(Context context, ExplorerEntry entry) {
        ArrayList<StringNameValuePair> infos = new ArrayList<StringNameValuePair>();
        String[] projection = new String[]{Audio.Media.TITLE, Audio.Media.ALBUM, Audio.Media.ARTIST, Audio.Media.YEAR, Audio.Media.COMPOSER, Audio.Media.DURATION};
        Cursor c;
        if (entry instanceof Idable) {
            c = context.getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, projection, Audio.Media._ID + "=?", MiscUtils.genArgs(((Idable) entry).getId()), null);
        } else {
            c = context.getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, projection, Audio.Media.DATA + "=?", MiscUtils.genArgs(entry.getPath()), null);
        }
        if (c != null && c.moveToFirst()) {
            // Values are read by position, so this order must match the projection order.
            int indx = 0;
            String title = c.getString(indx++);
            String album = c.getString(indx++);
            String artist = c.getString(indx++);
            String year = c.getString(indx++);
            String composer = c.getString(indx++);
            long duration = c.getLong(indx++);

            // Pairs are added in the order title, artist, album, composer, year, duration, which
            // differs from the projection order; null or empty strings are skipped.
            if (!TextUtils.isEmpty(title)) {
                infos.add(new StringNameValuePair(context.getString(R.string.title), title));
            }
            if (!TextUtils.isEmpty(artist)) {
                infos.add(new StringNameValuePair(context.getString(R.string.artist), artist));
            }
            if (!TextUtils.isEmpty(album)) {
                infos.add(new StringNameValuePair(context.getString(R.string.album), album));
            }
            if (!TextUtils.isEmpty(composer)) {
                infos.add(new StringNameValuePair(context.getString(R.string.composer), composer));
            }
            if (!TextUtils.isEmpty(year)) {
                infos.add(new StringNameValuePair(context.getString(R.string.year), year));
            }
            if (duration > 0) {
                infos.add(new StringNameValuePair(context.getString(R.string.duration), MiscUtils.formatTimeDuration(duration)));
            }

        }

        MiscUtils.tryClose(c);
        return infos;
    }

    public static ArrayList<StringNameValuePair> getPackageInfo(Context context, ExplorerEntry entry) {
        ArrayList<StringNameValuePair> infos = new ArrayList<StringNameValuePair>();
        PackageManager pm = context.getPackageManager();
        // Parses the archive at the entry path; a null result, e.g. for a file that is not a valid
        // package, leaves the list empty.
        PackageInfo info = pm.getPackageArchiveInfo(entry.getPath(), PackageManager.GET_ACTIVITIES);
        if (info != null) {
            infos.add(new StringNameValuePair(context.getString(R.string.package_name), info.packageName));
            infos.add(new StringNameValuePair(context.getString(R.string.package_ver), info.versionName));
            try {
                PackageInfo oldInfo = pm.getPackageInfo(info.packageName, 0);
                // The installed copy counts as current when its version code is equal or higher; a
                // lower installed code gets the updated label, meaning the archive is newer.
                if (oldInfo.versionCode >= info.versionCode) {
                    infos.add(new StringNameValuePair(context.getString(R.string.install_status), context.getString(R.string.installed)));
                } else {
                    infos.add(new StringNameValuePair(context.getString(R.string.install_status), context.getString(R.string.updated)));
                }
            } catch (NameNotFoundException e) {
                infos.add(new StringNameValuePair(context.getString(R.string.install_status), context.getString(R.string.not_installed)));
            }
        }

        return infos;
    }
}
