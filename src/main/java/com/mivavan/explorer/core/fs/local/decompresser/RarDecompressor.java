/*
 * Extracts and lists RAR archives through junrar. extract walks the file headers, skipping
 * encrypted ones and any whose resolved path falls outside the destination, and writes each
 * remaining directory or file; getChild collects the non-directory entries as RarEntryEntry
 * objects.
 */
package com.mivavan.explorer.core.fs.local.decompresser;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.compressed.RarEntryEntry;
import com.mivavan.explorer.core.util.MiscUtils;
import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class RarDecompressor extends IDecompressor {
	private static String genRarPath(String destPath, String ne, String name) {
		StringBuilder builder = MiscUtils.getStringBuilder();
		builder.append(destPath);
		builder.append(File.separatorChar);
		// Backslashes become forward slashes so backslash-separated entry names map to nested
		// directories on disk.
		builder.append(name.replace("\\", "/"));
		return builder.toString();
	}

	private static boolean isInside(String basePath, String path) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// Appending the separator stops a sibling such as /sd/out2 from matching base /sd/out;
		// canonical paths have .. segments and links resolved first.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
	
	@Override
	public void extract(ExplorerEntry entry, ExplorerEntry dest)
			throws IOException {
		Archive rarAr = null;
		try {
			rarAr = new Archive(new File(entry.getPath()));
			if (rarAr.isEncrypted()) {
				// This IOException is caught by the outer handler below and rethrown with the
				// generic open-failure message.
				throw new IOException("Archived is encrypted.");
			}
			
			// With an empty name, basePath is the destination plus a trailing separator, the
			// directory every extracted entry must stay inside.
			String basePath = genRarPath(dest.getPath(), entry.getNameWithoutExtension(), "");
			FileHeader fh = null;
			while ((fh = rarAr.nextFileHeader()) != null) {
				if (fh.isEncrypted()) {
					continue;
				}

				String path = genRarPath(dest.getPath(), entry.getNameWithoutExtension(), fh.getFileNameString());
				if (!isInside(basePath, path)) {
					continue;
				}
				if (fh.isDirectory()) {
					File dir = new File(path);
					dir.mkdirs();
				} else {
					try {
						FileOutputStream fos = new FileOutputStream(genFile(path));
						try {
							rarAr.extractFile(fh, fos);
						} finally {
							fos.close();
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
						new File(path).delete();
						throw new IOException("Cannot extract " + path);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Cannot open Rar file.");
		} finally {
			MiscUtils.tryClose(rarAr);
		}

	}

	@SuppressWarnings("rawtypes")
	@Override
	public ArrayList getChild(ExplorerEntry entry) throws IOException {
		ArrayList<ExplorerEntry> entries = new ArrayList<ExplorerEntry>();
		Archive rarAr = null;
		try {
			rarAr = new Archive(new File(entry.getPath()));
			if (rarAr != null) {
			    if (rarAr.isEncrypted()) {
			        throw new IOException("Archived is encrypted.");
			    }
			    
			    FileHeader fh = null;
			    while ((fh = rarAr.nextFileHeader()) != null) {
			        if (fh.isEncrypted()) {
			            continue;
			        }
			    
			        // Directory headers are left out, so the list holds only file entries;
			        // encrypted headers were skipped above.
			        if (!fh.isDirectory()) {
			            entries.add(new RarEntryEntry(rarAr, fh));
			        }
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Cannot open Rar file.");
		} finally {
		    MiscUtils.tryClose(rarAr);
		}
		return entries;

	}

}
