/*
 * Runs copy and move jobs that involve Box. When both ends are Box entries, BoxConnection performs
 * the operation on the server. Otherwise the work goes to CopyingThread.copy, and the copyFile
 * override handles single files by downloading a Box file to a local entry or uploading a local
 * file into a Box folder. Any Throwable from copy is rethrown as an IOException.
 */
package com.mivavan.explorer.core.fs.cloud.box;

import android.content.Context;
import android.os.Handler;

import com.a.a.b_2;
import com.a.a.c.a_2;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.fs.service.TaskProgressListener;
import com.mivavan.explorer.core.util.CacheUtils;

import java.io.File;
import java.io.IOException;

// Result codes: 2 on success, 3 on failure.
class BoxThread extends CopyingThread {
	/**
	 * new Handler() binds to the looper of the thread that constructs this object, and it is
	 * passed to the download and upload calls.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Reset before each transfer. When it is non-null after a failed status, the failure is thrown
	 * instead of being returned as 3.
	 */
	private String mErrorMsg = null;
	
	BoxThread(Context context) {
		super(context);
	}
	
	/**
	 * A single progress update for the source is published before the server call. Failures
	 * propagate as IOException from BoxConnection; otherwise 2 is returned.
	 */
	private int copyBoxEntry(final BoxEntry source, BoxEntry dest, boolean move) throws IOException {
		publishProgress(new TaskProgressListener.ProgressHolder(source, -1, 0));
		
		if (move)
			BoxConnection.move(source, dest);
		else
			BoxConnection.copy(source, dest);
		
		return 2;
	}
	
	/**
	 * Downloads into a new cache file and moves it into place only on download_ok. A directory
	 * target receives a file with the source name; e.g. target /sdcard/Music and source song.mp3
	 * give /sdcard/Music/song.mp3. A failed renameTo yields 3.
	 */
	private int downloadFile(final BoxEntry source, LocalEntry target) throws IOException {
		mErrorMsg = null;
		BoxAuthenTokenHolder auth = source.mAuthen;
		File tempFile = CacheUtils.createNewCache(mController, source.getName());
		
		a_2 progressListener = new a_2() {
			
			@Override
			public void onProgress(long progressCurrent) {
				// Each callback reports the bytes so far against the source's full size.
				publishProgress(new TaskProgressListener.ProgressHolder(source, source.getSize(), progressCurrent));
			}
		};
		
		int result_code;
		
		
		
		String status = b_2.a("YOUR_BOX_API_KEY")
				.a(auth.getAccessToken(), source.mBoxId, tempFile, null, progressListener, mHandler)
				.b();
			if ("download_ok".equals(status)) {
			File dest = target.isDirectory() ? new File(target.getPath(), source.getName()) : target.getFile();
			result_code = tempFile.renameTo(dest) ? 2 : 3;
		} else {
			if (mErrorMsg != null)
				throw new IOException("Error : " + mErrorMsg);
			result_code = 3;
		}
		return result_code;
	}

	/**
	 * Uploads the local file under its own name into the target folder id. Only status upload_ok
	 * counts as success.
	 */
	private int uploadFile(LocalEntry source, final BoxEntry target) throws IOException {
		mErrorMsg = null;
		int result_code;

		BoxAuthenTokenHolder auth = target.mAuthen;

		com.a.a.c.b_2 progressListener = new com.a.a.c.b_2() {
		};

		String status = b_2.a("YOUR_BOX_API_KEY")
				.a(auth.getAccessToken(), "upload", source.getFile(),
						source.getName(), target.mBoxId, progressListener,
						mHandler).b();
		if ("upload_ok".equals(status)) {
			result_code = 2;
		} else {
			if (mErrorMsg != null)
				throw new IOException("Error : " + mErrorMsg);
			result_code = 3;
		}
		return result_code;
	}
	
	/**
	 * Every Throwable, including runtime errors such as a failed cast, is converted to
	 * IOException. The message is kept, but the original type is lost.
	 */
	@Override
	protected int copy(ExplorerEntry source, ExplorerEntry dest, boolean move)
			throws IOException {
		try {
			if (source instanceof BoxEntry && dest instanceof BoxEntry) {
				return copyBoxEntry((BoxEntry) source, (BoxEntry) dest, move);
			} else
				return super.copy(source, dest, move);
		} catch(Throwable e) {
			throw new IOException(e.getMessage());
		}
	}
	
	/**
	 * Treats a BoxEntry source as a download to a LocalEntry and any other source as an upload of
	 * a LocalEntry into a BoxEntry.
	 */
	@Override
	protected int copyFile(ExplorerEntry sourceFile, ExplorerEntry destFile, boolean move)
			throws IOException {
		if (sourceFile instanceof BoxEntry)
			return downloadFile((BoxEntry)sourceFile, (LocalEntry)destFile);
		else
			return uploadFile((LocalEntry)sourceFile, (BoxEntry)destFile);
	}
}
