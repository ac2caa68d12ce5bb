/*
 * Reads details about a local file from the platform media store and package manager and returns
 * them as lists of labelled name/value pairs for display. Media lookups query the external content
 * table for the row whose data column equals the entry's path, read only the first matching row,
 * and close the cursor through tryClose. genArgs builds the selection argument array for each
 * query. getContentId uses the same path lookup but chooses the table from the entry type and
 * returns one id instead of a list.
 */
package com.mivavan.explorer.local.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.mivavan.explorer.local.R;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.explorercore.util.NameValuePair.StringNameValuePair;

import java.util.ArrayList;
import java.util.Date;

public class LocalContentUtils {	
	
	/**
	 * Returns at most two pairs, pixel size then date taken. A file with no decodable size and no
	 * media store row gives an empty list.
	 */
	public static ArrayList<StringNameValuePair> getImageInfo(Context context, ExplorerEntry file) {
		ArrayList<StringNameValuePair> infos = new ArrayList<StringNameValuePair>();
		
		int[] sizes = MiscUtils.getBitmapSize(file);
		if (sizes != null) {
			// Width comes first, then height, so sizes {1920, 1080} become "1920x1080".
			infos.add(new StringNameValuePair(context.getString(R.string.image_size), sizes[0] + "x" + sizes[1]));
		}
		
		String columns[] = new String[] { Images.Media.DATE_TAKEN };
		Cursor cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, columns, Images.Media.DATA + "=?", genArgs(file.getPath()), null);
		if (cursor != null && cursor.moveToFirst()) {
			long dateTaken = cursor.getLong(0);
			// A date taken of zero or below is skipped rather than shown as the epoch start.
			if (dateTaken > 0) {
				infos.add(new StringNameValuePair(context.getString(R.string.date_taken), ExplorerEntry.DATE_FORMAT.format(new Date(dateTaken))));
			}
		}
		
		tryClose(cursor);
		return infos;
	}
	
	/**
	 * Reads the archive at the entry's path. An unparsable archive gives null info and an empty
	 * list. Otherwise it adds the package name, the version name and an install status found by
	 * looking up the same package name among installed packages.
	 */
	public static ArrayList<StringNameValuePair> getPackageInfo(Context context, ExplorerEntry file) {
		ArrayList<StringNameValuePair> infos = new ArrayList<StringNameValuePair>();
		
		PackageManager pm = context.getPackageManager();
		PackageInfo pInfo = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
		if (pInfo != null) {
			infos.add(new StringNameValuePair(context.getString(R.string.package_name), pInfo.packageName));
			infos.add(new StringNameValuePair(context.getString(R.string.package_ver), pInfo.versionName));
			
			try {
				PackageInfo pInfo2 = pm.getPackageInfo(pInfo.packageName, 0);
				// An installed code of 5 against an archive code of 5 or 3 reports installed. An
				// installed code of 5 against an archive code of 7 reports the updated status.
				if (pInfo2.versionCode >= pInfo.versionCode) {
					infos.add(new StringNameValuePair(context.getString(R.string.install_status), context.getString(R.string.installed)));
				} else {
					infos.add(new StringNameValuePair(context.getString(R.string.install_status), context.getString(R.string.updated)));
				}
			} catch (PackageManager.NameNotFoundException e) {
				infos.add(new StringNameValuePair(context.getString(R.string.install_status), context.getString(R.string.not_installed)));
			}
		}
		
		return infos;
	}
	
	/**
	 * Adds only non-empty tags, in the order title, artist, album, composer, year, then duration,
	 * which differs from the column order of the query.
	 */
	public static ArrayList<StringNameValuePair> getMusicInfo(Context context, ExplorerEntry file) {
		ArrayList<StringNameValuePair> infos = new ArrayList<StringNameValuePair>();
        
    	String[] columns = new String[] {
			Audio.Media.TITLE,
    		Audio.Media.ALBUM,
    		Audio.Media.ARTIST,
    		Audio.Media.YEAR,
    		Audio.Media.COMPOSER,
    		Audio.Media.DURATION
		};
		Cursor cursor = context.getContentResolver().query(
				Audio.Media.EXTERNAL_CONTENT_URI, columns,
				Audio.Media.DATA + "=?",genArgs(file.getPath()), null);
		if (cursor != null && cursor.moveToFirst()) {
			String title = cursor.getString(0);
			String album = cursor.getString(1);
			String artist = cursor.getString(2);
			String year = cursor.getString(3);
			String composer = cursor.getString(4);
			long duration = cursor.getLong(5);
			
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
			// Duration is in milliseconds and is formatted only when positive.
			if (duration > 0) {
				infos.add(new StringNameValuePair(context.getString(R.string.duration), MiscUtils.formatTimeDuration(duration)));
			}
		}
		
		tryClose(cursor);
		return infos;
	}
    
    /**
     * Returns the first column of the row matching the entry's path: the _ID for images and
     * videos, or the album id for sounds. Other entry types leave the cursor null, and they return
     * -1, as do paths with no row.
     */
    public static long getContentId(ContentResolver cr, ExplorerEntry file) {
    	
    	Cursor cursor = null;
    	switch (file.getType()) {
    	case IMAGE:
    		String[] columns1 = new String[] { Images.Media._ID };
    		cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, columns1, Images.Media.DATA + "=?", genArgs(file.getPath()), null);
    		break;
    		
    	case VIDEO:
    		String[] columns2 = new String[] { Video.Media._ID };
    		cursor = cr.query(Video.Media.EXTERNAL_CONTENT_URI, columns2, Video.Media.DATA + "=?", genArgs(file.getPath()), null);
    		break;
    		
    	case SOUND:
    		String[] columns3 = new String[] { Audio.Media.ALBUM_ID };
    		cursor = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, columns3, Audio.Media.DATA + "=?", genArgs(file.getPath()), null);
    		break;
    	}
    	
    	try {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			tryClose(cursor);
		}
		
		return -1;
    }
    
    /**
     * Accepts null, so callers can pass the cursor from a query that returned null.
     */
    public static void tryClose(Cursor cursor) {
    	if (cursor != null) {
    		cursor.close();
    	}
    }
    
    /**
     * Converts each argument with toString into a selection argument array. A null element throws
     * NullPointerException.
     */
    public static String[] genArgs(Object... objs) {
    	String[] strs = new String[objs.length];
    	for (int i = 0; i < objs.length; i++) {
    		strs[i] = objs[i].toString();
    	}
    	return strs;
    }
}
