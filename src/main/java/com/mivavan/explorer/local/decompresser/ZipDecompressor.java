/*
 * Lists and extracts zip-format archives, which the factory uses for zip, apk and epub files, with
 * java.util.zip.ZipFile. getChild returns a ZipFileEntry for each non-directory entry, all built
 * on the same opened ZipFile. extract recreates every entry under a folder named after the archive
 * in the destination. It makes directories with mkdirs and copies file data through the parent's
 * write helper. Any exception is printed and rethrown as a generic IOException.
 */
package com.mivavan.explorer.local.decompresser;

import com.mivavan.explorer.local.compressed.ZipFileEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipDecompressor extends IDecompressor{

	public ZipDecompressor() {
	}

	@Override
	public ArrayList<ExplorerEntry> getChild(ExplorerEntry compressed) throws IOException {
		ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();
		try
		{
			// The ZipFile is not closed here; every ZipFileEntry is built with this same instance.
			ZipFile zip = new ZipFile(compressed.getPath());
			Enumeration<? extends ZipEntry> enums = zip.entries();
			while (enums.hasMoreElements()) {
				ZipEntry entry = enums.nextElement();
				// Directory entries are omitted, so an archive holding only folders yields an
				// empty list.
				if (!entry.isDirectory()) {
					ZipFileEntry child = new ZipFileEntry(zip,entry);
					childs.add(child);
				}
					
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new IOException("Cannot open Zip file.");
		}
		return childs;
	}

	@Override
	public void extract(ExplorerEntry compressed, ExplorerEntry desDirectory) throws IOException {		
		
		try
		{
			ZipFile zip = new ZipFile(new File( compressed.getPath()));
			try {
			Enumeration<? extends ZipEntry> enums = zip.entries();
			while (enums.hasMoreElements()) {
					ZipEntry entry = enums.nextElement();
					// genPath comes from the parent class and combines the destination, the
					// archive base name and the raw entry name.
					String path = genPath(desDirectory.getPath(), compressed.getNameWithoutExtension(), entry.getName());
					// Entries whose canonical path falls outside the archive-named folder are
					// skipped.
					if (!isInside(desDirectory.getPath() + File.separatorChar + compressed.getNameWithoutExtension(), path)) {
						continue;
					}
					if (entry.isDirectory()) {
						new File(path).mkdirs();
					} else {
						// The nesting closes the output before the input, and both close even if
						// write throws.
						InputStream inStream = zip.getInputStream(entry);
						try {
							OutputStream outStream = new FileOutputStream(genFile(path));
							try {
								write(inStream,outStream);
							} finally {
								outStream.close();
							}
						} finally {
							inStream.close();
						}
						}
					}
			} finally {
				// Closing in finally releases the archive file after the last entry or on the
				// first failure.
				zip.close();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			throw new IOException("Cannot open Zip file.");
		}
	}
	
	/**
	 * The same canonical containment test as the RAR handler: equality, or a prefix ending in a
	 * separator, so a sibling folder that shares a name prefix is rejected.
	 */
	private static boolean isInside(String baseDir, String path) throws IOException
	{
		String base = new File(baseDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
}
