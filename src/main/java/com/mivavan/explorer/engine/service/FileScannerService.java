/*
 * Fills DbHelper's document list with files whose extension is apk, an office format or an ebook
 * format. startScanForAllDocument throttles runs and passes the storage roots to this
 * IntentService. onHandleIntent clears the old non-app rows, then either reads matching paths from
 * the MediaStore files table or, when ANDROID_INDEXED is false, walks each root with scan. getType
 * turns an extension into a numeric type code, and isValid decides which codes scan keeps.
 */
package com.mivavan.explorer.engine.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mivavan.explorer.ExplorerApplication;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.local.StorageInfo;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.PathHelper;
import com.mivavan.explorer.core.util.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FileScannerService extends IntentService {

	public FileScannerService() {
		super(FileScannerService.class.getName());
	}

	private static int getType(File f){
		return getType(f.getPath());
	}
	/**
	 * Matches on the lower-cased extension, so "Book.EPUB" gives 711; any extension not listed,
	 * including an empty one, gives -1.
	 */
	private static int getType(String path){
		String ext = PathHelper.getExtension(path);
		ext = ext.toLowerCase(Locale.US);
		if(ext.equals("apk")){
			return 167;
		}else if(ext.equals("pdf") || ext.equals("doc") || ext.equals("docx") || ext.equals("xls") || ext.equals("xlsx") || ext.equals("ppt") || ext.equals("pptx") || ext.equals("pdf") || ext.equals("pdf")){
			return 205;
		}else if(ext.equals("epub") || ext.equals("prc") || ext.equals("pdb") || ext.equals("mobi")){
			return 711;
		}
		return -1;
	}
	
	// filter type 666 accepts every known document type
	private static boolean isValid(int type, int filterType){
		if(type == -1){
			return false;
		}
		if(filterType == 666){
			return true;
		}
		return type == filterType;
	}
	
	private DbHelper mDB;
	
	/**
	 * Recurses depth-first through readable directories down to 25 levels and adds each file that
	 * passes isValid. The try covers the whole loop, so a failure in one directory drops the rest
	 * of that directory's entries, while deeper calls catch their own failures.
	 */
	private void scan(String root , int nestedLevel, int filterType){
		if(nestedLevel < 25){
			try{
				File [] files = new File(root).listFiles();
				if(files != null && files.length > 0){
					for(File f : files){
						// Pauses 25 ms per entry, so a directory of 1,000 entries takes at least
						// 25 s.
						MiscUtils.trySleep(25);
						if(f.isDirectory() && f.canRead()){
							scan(f.getPath(), nestedLevel + 1, filterType);
						}else{
							int type = getType(f);
							if(isValid(type, filterType)){
								mDB.addDocument(f.getPath(), type);
							}
						}
					}
				}	
			}catch (OutOfMemoryError e) {
				// Running out of memory drops this directory and asks for a collection before the
				// caller moves on to its siblings.
				System.gc();
			}catch(Throwable t){
			}
		}		
	}
	
	public static final void startScanForAllDocument(Context context){
		long lastTimeRun = PrefUtils.getLongPreference(context, "SCANNER_LAST_TIME_RUN", 0);
		long currentTime = Calendar.getInstance().getTimeInMillis();
		
		// Runs on first use (stored time 0) or once at least six hours (1000*60*60*6 = 21,600,000
		// ms) have passed. The time is saved before the service starts, so a run that fails still
		// counts.
		if(lastTimeRun == 0 || currentTime - lastTimeRun >= 1000*60*60*6){
			PrefUtils.setLongPreference(context, "SCANNER_LAST_TIME_RUN", currentTime);
			
			ArrayList<StorageInfo> storages = StorageInfo.getStorages(context);
			String [] paths = new String[storages.size()];
			for(int i=0;i<storages.size();i++){
				paths[i] = storages.get(i).path;
			}
			Intent intent = new Intent(context, FileScannerService.class);
			intent.putExtra("PATH_TO_SCAN", paths);
			context.startService(intent);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onHandleIntent(Intent intent) {
		mDB = DbHelper.getInstance(this);
		// Old rows are cleared first, so each run rebuilds the list rather than merging into it.
		mDB.clearNonAppDocument();
		
		if(ExplorerApplication.ANDROID_INDEXED){
			String extraSelection = "mime_type IN ('application/mspowerpoint', 'application/vnd.ms-excel', 'application/msword', 'application/pdf')"
					+ " OR _data LIKE '%.pptx'"
					+ " OR _data LIKE '%.docx'"
					+ " OR _data LIKE '%.xlsx'"
					+ " OR _data LIKE '%.apk'"
					+ " OR _data LIKE '%.epub'"
					+ " OR _data LIKE '%.prc'"
					+ " OR _data LIKE '%.mobi'"
					+ " OR _data LIKE '%.pdb'";
			Cursor cursor = null;
			ContentResolver resolver = getContentResolver();
			try{
				cursor = resolver.query(MediaStore.Files.getContentUri("external"),
						new String[]{MediaStore.Files.FileColumns.DATA}, extraSelection, null, null);
				if(cursor!=null && cursor.moveToFirst()){
					do{
						String path = cursor.getString(0);
						int type = getType(path);
						mDB.addDocument(path, type);
					}while(cursor.moveToNext());
				}
							
			}catch(Throwable t ){
				
			}finally{
				MiscUtils.tryClose(cursor);
			}
			
		}else{
			String [] paths = intent.getStringArrayExtra("PATH_TO_SCAN");
			if(paths!=null){
				for(String path : paths){
					if(!TextUtils.isEmpty(path)){
						scan(path, 0, 666);
						System.gc();
					}
				}
			}
		}		
	}

}
