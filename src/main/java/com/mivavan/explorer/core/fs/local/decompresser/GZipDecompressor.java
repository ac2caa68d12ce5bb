package com.mivavan.explorer.core.fs.local.decompresser;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.compressed.GZipFileEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Handles a single-file gzip stream, so extracting it always yields exactly one output file.
 */
public class GZipDecompressor extends IDecompressor {

	@Override
	public void extract(ExplorerEntry entry, ExplorerEntry dest)
			throws IOException {

		try {
			GZIPInputStream gzi = new GZIPInputStream(new FileInputStream(
					new File(entry.getPath())));
			// The output path is dest + separator + entry.getName(); the name without extension is
			// ignored by genPath.
			File file = genFile(dest.getPath(),
					entry.getNameWithoutExtension(), entry.getName());
			FileOutputStream fo = new FileOutputStream(file);
			write(gzi, fo);
			gzi.close();
			fo.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Cannot open compressed file.");
		}
	}

	/**
	 * Always one child: the single decompressed file represented by GZipFileEntry.
	 */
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
