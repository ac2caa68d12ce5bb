/*
 * Copies one entry into a local or FTP directory and then sets the copy's modification time. It
 * works as a CopyingThread subclass. copyFile opens the source stream, picks the sink by the kind
 * of destination entry, and passes both to the inherited copyStream, whose result it returns. If
 * opening the sink fails, the source stream is closed before the error is rethrown.
 */
package com.mivavan.explorer.core.fs.remote.ftp;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.fs.service.TaskProgressListener.ProgressHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FtpThread extends CopyingThread {

	public FtpThread(Context context) {
		super(context);
	}

	@Override
	protected int copyFile(ExplorerEntry fileFrom, ExplorerEntry parentFile,
			boolean isMove) throws IOException {

		// Reports zero bytes done out of fileFrom.getSize() before any stream is opened.
		publishProgress(new ProgressHolder(fileFrom, fileFrom.getSize(), 0));

		InputStream is = fileFrom.getInputStream();
		OutputStream os = null;

		try {
		if (parentFile.isDirectory()) {
			if (parentFile instanceof LocalEntry) {
				File parentDir = ((LocalEntry) parentFile).getFile();
				File destFile = new File(parentDir, fileFrom.getName());
				if (!isInside(parentDir, destFile)) {
					throw new IOException("Invalid file name: " + fileFrom.getName());
				}
				destFile.createNewFile();
				os = new FileOutputStream(destFile);
			} else if (parentFile instanceof FtpFileEntry) {
				os = ((FtpFileEntry) parentFile)
						.createNewFile(fileFrom.getName());
			}
		} else if (parentFile.isFile()) {
		} else {
			throw new IOException("Invalid file type, must be file or directory");
		}
		} catch (IOException e) {
			if (is != null) {
				is.close();
			}
			throw e;
		}

		return copyStream(fileFrom, is, os);
	}

	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first. The separator added to
	 * base stops a sibling that shares the prefix from matching. Example: for dir
	 * /sdcard/Download, the name "../a.txt" resolves to /sdcard/a.txt, which lacks
	 * "/sdcard/Download/", so copyFile throws; /sdcard/Downloads/a.txt fails the same way.
	 */
	private static boolean isInside(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
	
	@Override
	protected void updateModifyTime(ExplorerEntry source, ExplorerEntry dest) {
		long modifiedTime = source.getLastModifiedTimeL();
		if (source.getProtocolType() != ProtocolType.FILE
				&& source.getProtocolType() != ProtocolType.OTHER) {
			File sf = new File(dest.getPath());
			sf.setLastModified(modifiedTime);
		} else {
			try {
				FtpConnection.getInstance()
						.changedate(dest.getPath(), modifiedTime);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
