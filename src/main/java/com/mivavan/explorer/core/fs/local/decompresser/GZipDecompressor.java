/*
 * Handles single-stream gzip archives: extract inflates the whole file into one output file under
 * the destination, and getChild presents the archive as a list holding a single GZipFileEntry.
 */
package com.mivavan.explorer.core.fs.local.decompresser;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.compressed.GZipFileEntry;
import com.mivavan.explorer.core.util.MiscUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class GZipDecompressor extends IDecompressor {

	@Override
	public void extract(ExplorerEntry entry, ExplorerEntry dest)
			throws IOException {

		FileInputStream fi = null;
		FileOutputStream fo = null;
		try {
			fi = new FileInputStream(new File(entry.getPath()));
			GZIPInputStream gzi = new GZIPInputStream(fi);
			// The output path is dest + separator + the third argument; the second argument is
			// ignored by genPath.
			File file = genFile(dest.getPath(),
					entry.getNameWithoutExtension(), entry.getNameWithoutExtension());
			// genFile has already deleted any existing file of that name and created an empty one,
			// so extraction overwrites rather than appends.
			fo = new FileOutputStream(file);
			write(gzi, fo);
			gzi.close();
			fo.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a missing or non-gzip source, surfaces as this one generic
			// IOException; the finally block still closes both streams.
			throw new IOException("Cannot open compressed file.");
		} finally {
			MiscUtils.tryClose(fi);
			MiscUtils.tryClose(fo);
		}
	}

	@SuppressWarnings("rawtypes")
	public ArrayList getChild(ExplorerEntry entry) throws IOException {
		ArrayList<ExplorerEntry> result = new ArrayList<ExplorerEntry>();
		try {
			result.add(new GZipFileEntry(entry));
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Cannot open compressed file.");
		}
		return result;
	}
}
