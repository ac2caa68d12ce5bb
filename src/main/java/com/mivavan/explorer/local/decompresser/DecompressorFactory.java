/*
 * Maps a local file's lower-cased extension to an archive handler. canDecompressed accepts only
 * LocalEntry files whose extension is zip, apk, epub, gzip, gz or rar. getDecompressor checks
 * again through canDecompressed, then picks ZipDecompressor for the first three, GZipDecompressor
 * for gzip and gz, and RarDecompressor for rar.
 */
package com.mivavan.explorer.local.decompresser;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.local.LocalEntry;

public class DecompressorFactory
{
	public static boolean canDecompressed(ExplorerEntry file)
	{
		// Directories and non-local entries are rejected before the extension is read; the
		// comparison ignores case, so "ARCHIVE.ZIP" passes.
		if (file instanceof LocalEntry && file.isFile()) {			
			String ext = file.getExtension().toLowerCase();
			if (ext.equals("zip"))
			{
				return true;
			} 
			else if (ext.equals("apk"))
			{
				return true;
			}
			else if (ext.equals("epub"))
			{
				return true;
			}
			else if (ext.equals("gzip"))
			{
				return true;
			}
			else if (ext.equals("gz"))
			{
				return true;
			}
			else if (ext.equals("rar"))
			{
				return true;
			}
		} 
		return false;
	}
	
	public static IDecompressor getDecompressor(ExplorerEntry file)
	{
		// Stays null when canDecompressed refuses the file, so callers get null for any
		// unsupported input.
		IDecompressor decompressor = null;
		if (canDecompressed(file)) {
			String ext = file.getExtension().toLowerCase();
			if (ext.equals("zip"))
			{
				decompressor = new ZipDecompressor();
			} 
			else if (ext.equals("apk"))
			{
				decompressor = new ZipDecompressor();
			}
			else if (ext.equals("epub"))
			{
				decompressor = new ZipDecompressor();
			}
			else if (ext.equals("gzip"))
			{
				decompressor = new GZipDecompressor();
			}
			else if (ext.equals("gz"))
			{
				decompressor = new GZipDecompressor();
			}
			else if (ext.equals("rar"))
			{
				decompressor = new RarDecompressor();
			}
		} 
		return decompressor;
	}
}
