/*
 * Specialises the WebDAV entry for the YANDEX protocol. createRoot gives the root directory entry,
 * which the factory then equips with a Sardine. createNewFile makes child entries of this same
 * type, and image entries get thumbnails through the remote cache.
 */
package com.mivavan.explorer.core.fs.remote.dav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.cache.RemoteCacheManager;
import com.mivavan.explorer.core.util.CacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class YandexFileEntry extends DavFileEntry {
	
	static YandexFileEntry createRoot() {
		YandexFileEntry entry = new YandexFileEntry();
		// The system property yandex.dav.url points the disk at another WebDAV server.
		entry.mHost = System.getProperty("yandex.dav.url", "https://webdav.yandex.ru");
		entry.mPath = "/";
		entry.mBasicType = FILETYPE.DIRECTORY;
		entry.mName = "Yandex Disk";
		return entry;
	}

	@Override
	protected DavFileEntry createNewFile() {
		return new YandexFileEntry();
	}
	
	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.YANDEX;
	}
	
	@Override
	public Bitmap getThumb(Context context) throws IOException {
		// Stays null when there is no cache manager, so the method then returns null without
		// making any request.
		byte[] data = null;
		RemoteCacheManager manager = RemoteCacheManager.getInstance(context);
		if (manager != null) {
			// The cache is keyed by host and path with an empty third key.
			File cacheFile = manager.getCache(mHost, mPath, "");
			if (cacheFile != null) {
				data = CacheUtils.toByteArray(new FileInputStream(cacheFile));
			} else {
				// On a cache miss the server is asked for a large preview, and the bytes are saved
				// to a cache file and recorded for later calls.
				String path = getPath() + "?preview&size=L";
				data = CacheUtils.toByteArray(mSardine.get(path));
				cacheFile = CacheUtils.saveData(context, data);
				manager.saveCache(mHost, mPath, "", cacheFile.getPath());
			}
		}
	
		return (data != null) ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
	}
	
	@Override
	public boolean isThumbable() {
		return mFileType == FILETYPE.IMAGE;
	}
	
}
