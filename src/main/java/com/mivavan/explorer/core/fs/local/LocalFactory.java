package com.mivavan.explorer.core.fs.local;

import android.content.Context;

import com.mivavan.explorer.core.CoreApplication;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.FactoryImpl;
import com.mivavan.explorer.core.fs.local.compressed.GZipFileEntry;
import com.mivavan.explorer.core.fs.local.compressed.RarEntryEntry;
import com.mivavan.explorer.core.fs.local.compressed.ZipFileEntry;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.MiscUtils;
import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

public class LocalFactory extends FactoryImpl {

	/**
	 * Directly readable paths become a FileEntry. Unreadable paths fall back to a NativeFileEntry
	 * only on rooted devices; otherwise this throws.
	 */
	static ExplorerEntry createLocalEntry(Context context, String path) throws IOException {
        ExplorerEntry fileEntry;
		if (new File(path).canRead()) {
			fileEntry = new FileEntry(new File(path));
		} else if (CoreApplication.isRooted()) {
			fileEntry = new NativeFileEntry(path);
		} else {
			throw new ExplorerException(7);
		}
		return fileEntry;
	}
	
	@Override
	public ExplorerEntry createEntry(Context context, String path, String root,
			String linkOfRoot) throws IOException {

		ExplorerEntry fileEntry = null;
		Archive src = null;

		path = path.replace("file://", "");
		// "archive:entry" points into a compressed file
		int colonPosition = path.indexOf(':');
		// The split is at the first colon: "/sdcard/a.zip:dir/b.txt" gives archive "/sdcard/a.zip"
		// and entry "dir/b.txt".
		if (colonPosition != -1) {
			String filePath = path.substring(0, colonPosition);
			// extension checks are case-insensitive
			String lowerPath = filePath.toLowerCase(Locale.US);
			String fileEntryPath = path.substring(colonPosition + 1);
			// The gzip branch ignores the part after the colon.
			if (lowerPath.endsWith(".gzip") || lowerPath.endsWith(".gz")) {
				fileEntry = new GZipFileEntry(filePath);
				
			} else if (lowerPath.endsWith(".zip") || lowerPath.endsWith(".apk") || lowerPath.endsWith(".epub")) {
				fileEntry = new ZipFileEntry(new ZipFile(filePath), fileEntryPath);
				
			} else if (lowerPath.endsWith(".rar")) {
				try {
					src = new Archive(new File(filePath));
					FileHeader fh;
					// Linear scan with an exact, case-sensitive name match. If no header matches,
					// the result stays null.
					while ((fh = src.nextFileHeader()) != null) {
						if (fh.getFileNameString().equals(fileEntryPath)) {
							fileEntry = new RarEntryEntry(src, fh);
							break;
						}
					}
				} catch (RarException e) {
					// Rar errors are rethrown as IOException to fit this method's signature.
					throw new IOException(e.getMessage());
				} finally {
					MiscUtils.tryClose(src);
				}
			}
		} else {
			fileEntry = createLocalEntry(context, path);
		}
		return fileEntry;
	}

	@Override
	public CopyingThread createThread(Context context) {
		return new LocalCopyingThread(context);
	}

	@Override
	public ProtocolType getProtocol() {
		return ProtocolType.FILE;
	}
	@Override
	public Playable createPlayable(Context context, String path, String name, String mimeType) {
		return new LocalPlayable(path, name, mimeType);
	}
}
