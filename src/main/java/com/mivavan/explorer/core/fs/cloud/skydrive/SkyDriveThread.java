/*
 * Copies files to, from and within SkyDrive. copy sends SkyDrive-to-SkyDrive work to a remote copy
 * or move and passes everything else to CopyingThread. copyFile downloads when the source is
 * SkyDrive and otherwise uploads. Each path connects the entry's auth helper with initSyncronyous
 * before using its client.
 */
package com.mivavan.explorer.core.fs.cloud.skydrive;

import android.content.Context;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.fs.service.TaskProgressListener;
import com.mivavan.explorer.core.util.CacheUtils;
import com.c.a.aq;
import com.c.a.ax;
import com.c.a.bg;
import com.c.a.bi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

class SkyDriveThread extends CopyingThread {

	SkyDriveThread(Context controller) {
		super(controller);
	}

	@Override
	protected int copy(ExplorerEntry source, ExplorerEntry target, boolean keepSource)
			throws IOException {
		try {
			if (source instanceof SkyDriveEntry && target instanceof SkyDriveEntry) {
				return copySkyDriveEntry((SkyDriveEntry) source,
						(SkyDriveEntry) target, keepSource);

			} else
				return super.copy(source, target, keepSource);
		} catch (Throwable e) {
			// Any failure, runtime errors included, leaves as an IOException that carries only the
			// message.
			throw new IOException(e.getMessage());
		}
	}

	@Override
	protected int copyFile(ExplorerEntry fileSource, ExplorerEntry fileTarget, boolean keepSource)
			throws IOException {
		// The casts expect one local side: a SkyDrive source means a local target, and any other
		// source means a local source with a SkyDrive target.
		if (fileSource instanceof SkyDriveEntry) {
			return downloadFile((SkyDriveEntry) fileSource,
					(LocalEntry) fileTarget);
		}

		else
			return uploadFile((LocalEntry) fileSource,
					(SkyDriveEntry) fileTarget);
	}

	private int copySkyDriveEntry(SkyDriveEntry source, SkyDriveEntry target,
			boolean needDelete) throws IOException {
		// This is the only progress update published; the remote call that follows reports nothing
		// more.
		publishProgress(new TaskProgressListener.ProgressHolder(source, -1L, 0L));

		SkyDriveAuthenHelper authen = source.mAuthen;
		authen.initSyncronyous();
		// The flag passed in from copy chooses move over copy. Both calls use the source entry's
		// helper and the two item ids.
		if (needDelete) {
			SkyDriveConnection.ExcuteHelper.move(authen.getConnectClient(),
					source.mSkyDriveId, target.mSkyDriveId);
		} else {
			SkyDriveConnection.ExcuteHelper.copy(authen.getConnectClient(),
					source.mSkyDriveId, target.mSkyDriveId);
		}

		// 2 is the same value downloadFile checks before moving its cache file into place.
		return 2;
	}

	private int uploadFile(LocalEntry localEntry, SkyDriveEntry skyDriveEntry)
			throws IOException {
		// The target's helper is used, since the local side has no account.
		SkyDriveAuthenHelper authen = skyDriveEntry.mAuthen;
		authen.initSyncronyous();
		aq connectClient = authen.getConnectClient();

		bg operation;
		try {
			// The file goes into the item given by the target's id, under the local display name
			// and with the local size.
			operation = connectClient.a(
					skyDriveEntry.mSkyDriveId, localEntry.getDisplayName(),
					localEntry.getInputStream(), localEntry.getSize(), true,
					new ax() {

					});
		} catch (bi e) {
			throw new IOException(e.getMessage());
		}

		JSONObject jsonObj = operation.a();
		if (jsonObj.has("error")) {
			String error = jsonObj.optJSONObject("error").optString("message");
			throw new IOException(error);
		}
		return 2;
	}

	private int downloadFile(SkyDriveEntry skyDriveEntry,
			LocalEntry localEntry) throws IOException {
		// The download is written to a cache file first, so the target appears only after
		// copyStream returns 2.
		File cache = CacheUtils.createNewCache(mController, skyDriveEntry.getName());

		SkyDriveAuthenHelper authen = skyDriveEntry.mAuthen;
		authen.initSyncronyous();

		com.c.a.n op;
		try {
			// "/content" is appended to the item id for this request.
			op = authen.getConnectClient().b(
					skyDriveEntry.mSkyDriveId + "/content");
		} catch (bi e) {
			cache.delete();
			throw new IOException(e.getMessage());
		}

		int result = copyStream(skyDriveEntry, op.a(), new FileOutputStream(cache));
		if (result == 2) {
			// For a file target, the cache file is renamed onto that file. For a folder target, it
			// becomes a new file named after the remote item.
			boolean renameResult = cache.renameTo(localEntry.isFile() ? localEntry.getFile()
					: new File(localEntry.getPath(), skyDriveEntry.getName()));
			if (!renameResult) {
				// A failed rename returns 3 and leaves the cache file on disk.
				return 3;
			}
		} else {
			// Any result other than 2 deletes the cache file.
			cache.delete();
		}
		return result;
	}

}
