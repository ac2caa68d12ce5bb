package com.mivavan.explorer.core.fs.local.decompresser;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.compressed.ZipFileEntry;
import com.mivavan.explorer.core.util.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipDecompressor extends IDecompressor {

	/**
	 * Same containment rule as in RarDecompressor: canonical target equals the base or starts with
	 * base plus a separator.
	 */
	private static boolean isInside(String basePath, String path) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	@Override
	public void extract(ExplorerEntry entry, ExplorerEntry dest)
			throws IOException {
		ZipFile zf = null;
		try {
			zf = new ZipFile(new File(entry.getPath()));
			String basePath = genPath(dest.getPath(), entry.getNameWithoutExtension(), "");
			Enumeration<? extends ZipEntry> enume = zf.entries();
			while (enume.hasMoreElements()) {
				ZipEntry ze = enume.nextElement();
				String path = genPath(dest.getPath(), entry.getNameWithoutExtension(), ze.getName());
				// Entries such as "../x" that resolve outside the destination are skipped.
				if (!isInside(basePath, path)) {
					continue;
				}
				if (ze.isDirectory()) {
					File dir = new File(path);
					dir.mkdirs();
				} else {
					InputStream is = zf.getInputStream(ze);
					// genFile creates any missing parent directories, so file entries work even
					// when no directory entry precedes them.
					FileOutputStream fo = null;
					try {
						fo = new FileOutputStream(genFile(path));
						write(is, fo);
					} finally {
						MiscUtils.tryClose(is);
						MiscUtils.tryClose(fo);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Cannot open Zip file.");
		} finally {
			MiscUtils.tryClose(zf);
		}

	}

	@SuppressWarnings("rawtypes")
	@Override
	public ArrayList getChild(ExplorerEntry entry) throws IOException {
		ArrayList<ExplorerEntry> entries = new ArrayList<ExplorerEntry>();
		try {
			// zf is handed to every ZipFileEntry and is not closed in this method.
			ZipFile zf = new ZipFile(entry.getPath());
			Enumeration<? extends ZipEntry> enume = zf.entries();
			while (enume.hasMoreElements()) {
				ZipEntry ze = enume.nextElement();
				if (!ze.isDirectory()) {
					entries.add(new ZipFileEntry(zf, ze));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException("Cannot open Zip file.");
		}
		return entries;

	}
}
