/*
 * Lists and extracts RAR archives through the Archive and FileHeader classes of the bundled rar
 * library. Both methods walk the headers with nextFileHeader until it returns null, refuse an
 * archive that reports isEncrypted, and skip headers flagged as encrypted. getChild wraps each
 * non-directory header, together with its open Archive, in a RarEntryEntry. extract writes entries
 * under a folder named after the archive inside the destination and skips paths that resolve
 * outside that folder. Errors are printed and rethrown as a generic IOException.
 */
package com.mivavan.explorer.local.decompresser;

import com.mivavan.explorer.local.compressed.RarEntryEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.lib.rar.Archive;
import com.mivavan.lib.rar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RarDecompressor extends IDecompressor{
	
	@Override
	public ArrayList<ExplorerEntry> getChild(ExplorerEntry compressed)
			throws IOException {
		ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();
		try
		{
			// The Archive is not closed on the normal path; each RarEntryEntry receives this same
			// Archive instance.
			Archive arch = new Archive(new File(compressed.getPath()));
			if (arch != null) {
				if (arch.isEncrypted()) {
					arch.close();
					// This IOException is caught below and replaced by the generic "Cannot open
					// Rar file." message.
					throw new IOException("Archived is encrypted.");
				}
				FileHeader fh = null;
				while (true) {
					fh = arch.nextFileHeader();
					if (fh == null) {
						break;
					}
					if (fh.isEncrypted()) {
						continue;
					}
					if (!fh.isDirectory()) {
						childs.add(new RarEntryEntry(arch, fh));
					}
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
			throw new IOException("Cannot open Rar file.");
		}
		return childs;
	}

	@Override
	public void extract(ExplorerEntry compressed, ExplorerEntry desDirectory)
			throws IOException {
		try {
			Archive rar = new Archive(new File(compressed.getPath()));
			try {
			if (rar.isEncrypted()) {
				throw new IOException("Archived is encrypted.");
			}
			FileHeader header = null;
			while (true) {
				header = rar.nextFileHeader();
				if (header == null) {
					break;
				}
				if (header.isEncrypted()) {
					continue;
				}

				// Backslashes in stored names become forward slashes, so entry "docs\a.txt" from
				// archive "pack" under "/sdcard" maps to "/sdcard/pack/docs/a.txt".
				String path = genRarPath(desDirectory.getPath(), compressed.getNameWithoutExtension(), header.getFileNameString());
				// Entries such as "../x" whose canonical path leaves the archive-named folder are
				// skipped silently rather than failing the whole extraction.
				if (!isInside(desDirectory.getPath() + File.separatorChar + compressed.getNameWithoutExtension(), path)) {
					continue;
				}
				if (header.isDirectory()) {
					new File(path).mkdirs();
					continue;
					
				}
				// genFile from the parent class takes the full target path; the stream is closed
				// in finally after extractFile fills it.
				FileOutputStream outStream = new FileOutputStream(genFile(path));
				try {
					rar.extractFile(header, outStream);
				} catch (OutOfMemoryError ex) {
					ex.printStackTrace();
					outStream.close();
					new File(path).delete();
					throw new IOException("Not enough memory to extract " + path);
				} finally {
					outStream.close();
				}

			}
			} finally {
				// Closing in finally releases the archive even when an entry fails or the archive
				// is encrypted.
				rar.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Cannot open Rar file.");
		}
	}
	
	/**
	 * Joins destination, archive base name and entry name with the platform separator; only the
	 * entry part gets the backslash conversion.
	 */
	private static String genRarPath(String desDirectory, String parent, String entry)
	{
		return new StringBuffer().append(desDirectory).append(File.separatorChar).append(parent).append(File.separatorChar).append(entry.replace("\\", "/")).toString();
	}
	
	/**
	 * Both paths are made canonical, so ".." segments and symbolic links are resolved first; the
	 * target counts as inside only if it equals the base or starts with base plus a separator, so
	 * "/d/pack2" is not inside "/d/pack".
	 */
	private static boolean isInside(String baseDir, String path) throws IOException
	{
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
}
