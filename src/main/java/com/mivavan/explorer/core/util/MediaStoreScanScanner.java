/*
 * Collects file paths on external storage and hands them to the media scanner. performScan
 * connects only when paths were added, so paths must be added first. On connection every path is
 * queued, and a counter set to the path count drops with each completion until the connection
 * closes.
 */
package com.mivavan.explorer.core.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MediaStoreScanScanner extends ContextWrapper implements
		MediaScannerConnection.MediaScannerConnectionClient {
    public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

	private MediaScannerConnection mMs;
	private ArrayList mPaths;
	private int mPending;

	public MediaStoreScanScanner(Context context) {
		super(context);

		this.mMs = new MediaScannerConnection(this, this);
		this.mPaths = new ArrayList();
	}

    /**
     * Requires an absolute path whose text starts with the external storage root.
     */
    public static boolean isOnSDCard(String path) {
        return !TextUtils.isEmpty(path) && path.charAt(0) == File.separatorChar
                && path.startsWith(SDCARD);
    }

	public MediaStoreScanScanner addPath(String path) {
		// Keeps only existing regular files, silently ignores anything else, and still returns
		// this for chaining.
		if (!TextUtils.isEmpty(path) && isOnSDCard(path)
				&& new File(path).exists() && new File(path).isFile()) {
			this.mPaths.add(path);
		}

		return this;
	}

	public MediaStoreScanScanner addPath(String dir, String file) {
		return addPath(dir + File.separatorChar + file);
	}

	@Override
	public synchronized void onMediaScannerConnected() {
		mPending = mPaths.size();
		Iterator<String> it = mPaths.iterator();
		while (it.hasNext()) {
			String path = it.next();
			mMs.scanFile(path, null);
		}
	}

	@Override
	public synchronized void onScanCompleted(String path, Uri uri) {
		if (--mPending <= 0)
			mMs.disconnect();
	}

	public void performScan() {
		if (!mPaths.isEmpty())
			mMs.connect();
	}
}
