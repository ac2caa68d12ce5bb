/*
 * Background service that walks a directory tree and records document files in the explorer
 * database. Callers start it through startScanService, which does nothing while an instance is
 * already running. Each intent first removes database records whose files no longer exist, then
 * scans recursively from the given path, keeping files whose extension maps to the requested type
 * code. Short sleeps between files slow the walk so the scan stays light.
 */
package com.mivavan.filemanager.android.engine.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mivavan.filemanager.android.engine.database.ExplorerDatabase;
import com.mivavan.filemanager.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileScannerService extends IntentService {

	/**
	 * Recursion lists levels 0 through 24 below the root; directories at level 25 and deeper are
	 * not listed.
	 */
	public static final int MAX_DEPTH = 25;

	public static final String NAME = "com.mivavan.com.FileScannerService";

	public static final String PATH_TO_SCAN = "PATH_TO_SCAN";
	public static final String TYPE_TO_SCAN = "FILE_TYPE";
	public static final String SHOULD_CHECK_OLD = "SHOULD_CHECK_OLD";

	private ExplorerDatabase mDB;

	/**
	 * The check goes through every running service and matches this class by its fully qualified
	 * name.
	 */
	public static final boolean isServiceRunning(Context context) {
		boolean serviceRunning = false;

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> l = am.getRunningServices(Integer.MAX_VALUE);
		Iterator<ActivityManager.RunningServiceInfo> i = l.iterator();
		while (i.hasNext()) {
			ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

			if ("com.mivavan.filemanager.android.engine.service.FileScannerService".equals(
					runningServiceInfo.service.getClassName())) {
				serviceRunning = true;
			}
		}
		return serviceRunning;
	}

	public static final void startScanForAllDocument(Context context) {
		// 666 means all document types
		startScanService(context, FileUtils.SDCARD, 666);
	}

	public static final void startScanService(Context context,
			String pathToScan, int type) {
		// The application context is used so that the started service is not tied to a caller's
		// activity.
		if (!isServiceRunning(context)) {
			context = context.getApplicationContext();
			Intent intent = new Intent(context, FileScannerService.class);
			intent.putExtra(PATH_TO_SCAN, pathToScan);
			intent.putExtra(TYPE_TO_SCAN, type);
			intent.putExtra(SHOULD_CHECK_OLD, true);
			context.startService(intent);
		}
	}

	public FileScannerService() {
		super(NAME);
		// The database handle is taken in the constructor and shared by checkOld and scan.
		mDB = ExplorerDatabase.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// startScanService always sets this flag, so intents from it prune stale records before
		// scanning.
		boolean shouldReCheck = intent.getBooleanExtra(SHOULD_CHECK_OLD, false);
		if (shouldReCheck) {
			checkOld();
		}

		String path = intent.getStringExtra(PATH_TO_SCAN);
		if (!TextUtils.isEmpty(path)) {
			// A missing type falls back to 666, which accepts every document type.
			int type = intent.getIntExtra(TYPE_TO_SCAN, 666);
			scan(path, 0, type);
			System.gc();
		}
	}

	/**
	 * Stale entries are removed one at a time, with a 25 ms pause before each existence check.
	 */
	private void checkOld() {
		ArrayList<String> docPaths = mDB.getAllDocuments();
		for (String doc : docPaths) {
			trySleep(25);
			if (!isExisted(doc)) {
				mDB.removeDocument(doc);
			}
		}
	}

	/**
	 * The walk is depth-first. Unreadable directories go to the else branch and are judged by name
	 * like files.
	 */
	private void scan(String rootPath, int level, int type) {
		if (level < MAX_DEPTH) {
			ArrayList<File> childs = getChild(rootPath);

			for (File child : childs) {

				trySleep(25);
				if (child.isDirectory() && child.canRead()) {
					scan(child.getPath(), level + 1, type);
				} else {
					int fileType = getType(child);
					if (isValid(fileType, type)) {
						mDB.addDocument(child.getPath(), fileType);
					}
				}
			}
		}
	}

	/**
	 * For example, a .pdf (205) passes for type 666 or 205 but not for 167, and -1 never passes.
	 */
	private static boolean isValid(int type1, int type2) {
		return (type1 != -1)
				&& (type2 == 666 || type1 == type2);
	}

	// 167: apk, 205: office/pdf document, 711: ebook, -1: not a document
	private static int getType(File file) {

		// The name is lowercased, so "Book.EPUB" matches ".epub" and maps to 711.
		String fileName = file.getName().toLowerCase();

		if (fileName.endsWith(".apk"))
			return 167;
		if (fileName.endsWith(".pdf"))
			return 205;
		if (fileName.endsWith(".doc"))
			return 205;
		if (fileName.endsWith(".docx"))
			return 205;
		if (fileName.endsWith(".xls"))
			return 205;
		if (fileName.endsWith(".xlsx"))
			return 205;
		if (fileName.endsWith(".ppt"))
			return 205;
		if (fileName.endsWith(".pptx"))
			return 205;
		if (fileName.endsWith(".pdf"))
			return 205;
		if (fileName.endsWith(".pdf"))
			return 205;
		if (fileName.endsWith(".epub"))
			return 711;
		if (fileName.endsWith(".prc"))
			return 711;
		if (fileName.endsWith(".pdb"))
			return 711;
		if (fileName.endsWith(".mobi"))
			return 711;

		return -1;
	}

	private static boolean isExisted(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * If list() returns null, because the path is not a directory or cannot be read, the result is
	 * an empty list and the scan of that branch ends.
	 */
	private static ArrayList<File> getChild(String parentPath) {
		ArrayList<File> childs = new ArrayList<File>();

		File parent = new File(parentPath);
		String[] childNames = parent.list();
		if (childNames != null) {
			for (String name : childNames) {
				childs.add(new File(parentPath, name));
			}
			childNames = null;
		}

		return childs;
	}

	/**
	 * An interruption is swallowed, so the scan keeps going.
	 */
	private static void trySleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
		}
	}

}
