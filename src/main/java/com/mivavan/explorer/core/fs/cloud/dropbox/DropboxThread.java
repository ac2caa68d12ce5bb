/*
 * For two Dropbox entries, a copy or move runs as one server call, and no bytes pass through the
 * device. Any other pair goes to the base class's copy. copyFile handles single files, downloading
 * when the source is Dropbox and uploading otherwise. The API's failures are rethrown as
 * IOException with the same message.
 */
package com.mivavan.explorer.core.fs.cloud.dropbox;

import android.content.Context;

import com.dropbox.client2.a.a_2;
import com.dropbox.client2.p;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.fs.service.TaskProgressListener;
import com.mivavan.explorer.core.util.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies within one Dropbox account on the server, and downloads or uploads between Dropbox and
 * local storage.
 */
class DropboxThread extends CopyingThread {

	DropboxThread(Context context) {
		super(context);
	}

	private int copyDropboxEntry(DropboxEntry source, DropboxEntry dest, boolean move) throws IOException {
		// The only progress update for a server-side copy is published before the call, with total
		// -1 and 0 done.
		publishProgress(new TaskProgressListener.ProgressHolder(source, -1, 0));
		// The name is kept, so copying "a.txt" into "/docs" targets "/docs/a.txt".
		String target = dest.mDropboxPath + "/" + source.getName();
		try {
			if (move)
				source.mAPI.move(source.mDropboxPath, target);
			else
				source.mAPI.copy(source.mDropboxPath, target);
		} catch (a_2 e) {
			throw new IOException(e.getMessage());
		}
		return 2;
	}

	private int downloadFile(DropboxEntry source, LocalEntry target) throws IOException {
		// A directory target receives a file of the source's name inside it; any other target is
		// itself truncated and written.
		File dest = target.isDirectory() ? new File(target.getPath(), source.getName()) : target.getFile();
		return copyStream(source, source.getInputStream(), new FileOutputStream(dest));
	}

	private int uploadFile(final LocalEntry source, DropboxEntry target) throws IOException {
		InputStream is = source.getInputStream();
		try {
			// Writes to the folder path plus the local name, replacing a file already there, and
			// publishes bytes sent against total as the upload reports them.
			target.mAPI.putFileOverwrite(target.mDropboxPath + "/" + source.getName(), is, source.getSize(), new p() {
				@Override
				public void onProgress(long bytes, long total) {
					publishProgress(new TaskProgressListener.ProgressHolder(source, total, bytes));
				}
			});
		} catch (a_2 e) {
			throw new IOException(e.getMessage());
		} finally {
			MiscUtils.tryClose(is);
		}
		return 2;
	}

	@Override
	protected int copy(ExplorerEntry source, ExplorerEntry dest, boolean move) throws IOException {
		if (source instanceof DropboxEntry && dest instanceof DropboxEntry)
			return copyDropboxEntry((DropboxEntry) source, (DropboxEntry) dest, move);
		return super.copy(source, dest, move);
	}

	@Override
	protected int copyFile(ExplorerEntry sourceFile, ExplorerEntry destFile, boolean move) throws IOException {
		if (sourceFile instanceof DropboxEntry)
			return downloadFile((DropboxEntry) sourceFile, (LocalEntry) destFile);
		// Any source not from Dropbox is cast to LocalEntry, so this path expects a local source
		// and a Dropbox destination.
		return uploadFile((LocalEntry) sourceFile, (DropboxEntry) destFile);
	}
}
