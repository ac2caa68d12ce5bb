/*
 * Base for archive extractors, holding static helpers they share: genFile prepares a fresh output
 * file, genPath builds its path and write copies a stream, while subclasses implement extraction
 * and listing.
 */
package com.mivavan.explorer.core.fs.local.decompresser;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class IDecompressor {
	public IDecompressor() {
		
	}
	
	/**
	 * Deletes any existing file at path, creates missing parent directories, then creates an empty
	 * file for the caller to write into.
	 */
	public static File genFile(String path) throws IOException {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}

		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}
	
	public static File genFile(String destPath, String ne, String name)
			throws IOException {
		return genFile(genPath(destPath, ne, name));
	}
	
	// The name without extension is not part of the resulting path.
	public static String genPath(String destPath, String ne, String name) {
		StringBuilder builder = MiscUtils.getStringBuilder();
		builder.append(destPath);
		builder.append(File.separatorChar);
		builder.append(name);

		return builder.toString();
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; neither stream is flushed or closed here,
	 * so the caller owns both.
	 */
	public static void write(InputStream entry, OutputStream stream)
			throws IOException {
		byte[] buffer = new byte[1024];
		int len;
		while ((len = entry.read(buffer)) != -1) {
			stream.write(buffer, 0, len);
		}
	}
	
	public abstract void extract(ExplorerEntry entry, ExplorerEntry dest) throws IOException;

	@SuppressWarnings("rawtypes")
	public abstract ArrayList getChild(ExplorerEntry entry) throws IOException;
}
