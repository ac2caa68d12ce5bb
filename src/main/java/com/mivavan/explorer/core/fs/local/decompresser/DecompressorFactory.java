/*
 * Maps a local archive file to an extractor by its lower-cased extension; canDecompressed gates
 * getDecompressor, so both accept the same set of entries.
 */
package com.mivavan.explorer.core.fs.local.decompresser;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;

import java.util.Locale;

public class DecompressorFactory {
	public static boolean canDecompressed(ExplorerEntry entry) {
		boolean result = false;
		if (entry instanceof LocalEntry) {
			if (entry.isFile()) {
				// Locale.US keeps lower-casing independent of the device locale, so "ZIP" and
				// "Zip" both match; non-local entries and directories never reach this check.
				String ext = entry.getExtension().toLowerCase(Locale.US);
				result = ext.equals("zip")
						|| ext.equals("apk")
						|| ext.equals("epub")
						|| ext.equals("gzip")
						|| ext.equals("gz") 
						|| ext.equals("rar");
			}
		}
		return result;
	}
	
	public static IDecompressor getDecompressor(ExplorerEntry entry) {
		IDecompressor result = null;
		if (canDecompressed(entry)) {
			String ext = entry.getExtension().toLowerCase(Locale.US);
			if (ext.equals("zip")
					|| ext.equals("apk")
					|| ext.equals("epub")) {
				// apk and epub files are zip containers, so they share the zip extractor; entries
				// that fail canDecompressed leave result null.
				result = new ZipDecompressor();
			} else if (ext.equals("gzip") || ext.equals("gz")) {
				result = new GZipDecompressor();
			} else if (ext.equals("rar")) {
				result = new RarDecompressor();
			}
		}

		return result;
	}

}
