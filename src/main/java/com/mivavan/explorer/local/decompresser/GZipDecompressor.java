/*
 * Treats a gzip file as an archive holding a single entry and unpacks it. getChild wraps the whole
 * compressed entry in one GZipFileEntry. extract streams the file through GZIPInputStream into an
 * output file made by genFile from the destination path and the archive's name without extension,
 * copying with the parent's write helper. Any failure is printed and rethrown as a generic
 * IOException.
 */
package com.mivavan.explorer.local.decompresser;

import com.mivavan.explorer.local.compressed.GZipFileEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class GZipDecompressor extends IDecompressor{
	
	@Override
	public ArrayList<ExplorerEntry> getChild(ExplorerEntry compressedFile)
			throws IOException {

		// On success the list holds exactly one element; any exception while building it becomes
		// an IOException.
		ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();
		try
		{
			childs.add(new GZipFileEntry(compressedFile));
		} catch (Exception ex)
		{
			ex.printStackTrace();
			throw new IOException("Cannot open compressed file.");
		}
		return childs;
	}

	@Override
	public void extract(ExplorerEntry compressed, ExplorerEntry desDirectory)
			throws IOException {
		FileInputStream fileIn = null;
		GZIPInputStream inStream = null;
		OutputStream outStream = null;
		try
		{
			fileIn = new FileInputStream(new File(compressed.getPath()));
			inStream = new GZIPInputStream(fileIn);
			// genFile and write belong to the parent class; the output name is derived from the
			// archive's name without its extension.
			File uncompress = genFile(desDirectory.getPath(), compressed.getNameWithoutExtension(), compressed.getName());
			outStream = new FileOutputStream(uncompress);
			write(inStream,outStream);
			inStream.close();
			outStream.close();
		} catch (Exception ex)
		{
			ex.printStackTrace();
			throw new IOException("Cannot open compressed file.");
		} finally
		{
			// Closing again in finally releases every stream even when a step fails part-way;
			// closeQuietly skips nulls and ignores the repeated close of streams already closed
			// above.
			closeQuietly(inStream);
			closeQuietly(fileIn);
			closeQuietly(outStream);
		}
		
	}

	/**
	 * Swallows close errors, so cleanup in finally cannot replace the IOException thrown from the
	 * catch block.
	 */
	private static void closeQuietly(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException ignored) {
		}
	}
}
