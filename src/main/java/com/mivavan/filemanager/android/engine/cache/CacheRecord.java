/*
 * Describes one cache entry by its row id, key and time stamp, while the bytes stay in
 * ExplorerDatabase and are read by id on demand.
 */
package com.mivavan.filemanager.android.engine.cache;

import com.mivavan.filemanager.android.engine.database.ExplorerDatabase;

public class CacheRecord {

	public long id;
	public long timeStamp;
	public String key;

	public byte[] getData() {
		return ExplorerDatabase.getInstance().getCache(id);
	}
	
	public void saveCache(byte[] data) {
		ExplorerDatabase.getInstance().saveCache(key, timeStamp, data);
	}

	public void delete() {
		ExplorerDatabase.getInstance().deleteCache(id);
		
	}
}
