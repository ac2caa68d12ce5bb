/*
 * Transfers files for WebDAV entries inside the CopyingThread framework. When source and
 * destination are both WEBDAV or both YANDEX, copy asks the server to move or copy in one request;
 * other pairs go to the base class. copyFile either downloads a DavFileEntry into a local folder
 * or uploads a local file into a DavFileEntry folder, publishing progress as it goes.
 */
package com.mivavan.explorer.core.fs.remote.dav;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.fs.service.TaskProgressListener.ProgressHolder;
import com.mivavan.explorer.core.util.MiscUtils;
import com.dropbox.client2.p;
import com.dropbox.client2.q;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.FileEntity;

class DavThread extends CopyingThread {	
	
	DavThread(Context context) {
		super(context);		
	}

	private void moveYandex(DavFileEntry src, DavFileEntry dest)
			throws IOException {
		// The target is dest's full URL plus the source's URL-decoded name with spaces written as
		// %20, so dest must be a folder whose path ends in '/'.
		String destPath = dest.getPath()
				+ MiscUtils.decodeURL(src.getName()).replace(" ", "%20");
		src.mSardine.move(src.getPath(), destPath);
	}
	
	private void copyYandex(DavFileEntry src, DavFileEntry dest)
			throws IOException {
		String destPath = dest.getPath()
				+ MiscUtils.decodeURL(src.getName()).replace(" ", "%20");
		src.mSardine.copy(src.getPath(), destPath);
	}
	
	@Override
	protected int copy(ExplorerEntry src, ExplorerEntry dest, boolean flag)
			throws IOException {
		if ((src.getProtocolType() == ProtocolType.WEBDAV && dest
				.getProtocolType() == ProtocolType.WEBDAV)
				|| (src.getProtocolType() == ProtocolType.YANDEX && dest
						.getProtocolType() == ProtocolType.YANDEX)) {
			// flag true means move and false means copy; the file's bytes never pass through this
			// device.
			if (flag)
				moveYandex((DavFileEntry) src, (DavFileEntry) dest);
			else
				copyYandex((DavFileEntry) src, (DavFileEntry) dest);
			return 2;
		} else {
			return super.copy(src, dest, flag);
		}
	}
	
	@Override
	protected int copyFile(ExplorerEntry src, ExplorerEntry dest, boolean flag)
			throws IOException {
		// Any source other than a DavFileEntry is cast to LocalEntry and the destination to
		// DavFileEntry, so other pairs fail with ClassCastException.
		if (src instanceof DavFileEntry)
			return downloadFile((DavFileEntry) src, (LocalEntry) dest);
		else
			return uploadFile((LocalEntry) src, (DavFileEntry) dest);
	}		

	private int downloadFile(final DavFileEntry src, final LocalEntry dest)
			throws IOException {
		// Progress starts at 0 of the source's size before the stream is opened.
		publishProgress(new ProgressHolder[] { new ProgressHolder(src, src.getSize(), 0L) });

		InputStream is = src.getInputStream();
		FileOutputStream os = null;
		
		try {
			if (dest.isDirectory()) {
				// resolveChild keeps the name reported by the server from leaving dest's folder.
				final File createdDestFile = resolveChild(dest.getFile(), src.getName());
				createdDestFile.createNewFile();
				os = new FileOutputStream(createdDestFile);
			} else if (!dest.isFile()) {
				throw new IOException("Invalid file type, must be file or directory");
			}
		} catch (IOException e) {
			// The input stream is closed here only on failure; otherwise it is handed on to
			// copyStream.
			is.close();
			throw e;
		}
		
		return copyStream(src, is, os);
	}

	private static File resolveChild(File dir, String name) throws IOException {
		File file = new File(dir, name);
		// Appending the separator stops a sibling such as /sdcard/dl2 from passing as inside
		// /sdcard/dl, and a name such as "../x" resolves to /sdcard/x and is rejected.
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}
	
	private int uploadFile(final LocalEntry src, final DavFileEntry dest)
			throws IOException {
		upload(src.getFile(), dest, new p() {
			@Override
			public void onProgress(final long bytes, long total) {
				// Each callback reports the bytes sent so far against the total.
				publishProgress(new ProgressHolder[] { new ProgressHolder(src, total, bytes) });
			}
		});
		return 2;
	}
	
	private static void upload(final File src, final DavFileEntry dest, p listener)
			throws IOException {
		String uploadPath = dest.getPath()
				+ (MiscUtils.decodeURL(src.getName()).replace(" ", "%20"));
		Map map = new HashMap();
		// Expect: 100-continue lets the server accept or refuse the request before the file body
		// is sent.
		map.put("Expect", "100-continue");
		dest.mSardine.put(
				uploadPath,
				new q(new FileEntity(src,
						MiscUtils.getMimeType(src.getPath())), listener), map);

	}

}
