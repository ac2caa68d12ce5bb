/*
 * Creates files in the app cache directories and writes bitmaps or raw bytes into them. Most names
 * come from the current time in milliseconds, and each writer deletes a same-named file first. Two
 * calls in the same millisecond therefore end up in one file. Methods taking a Context use the
 * external cache directory, and the others use the application's cache path.
 */
package com.mivavan.explorer.core.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.mivavan.explorer.core.CoreApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

public class CacheUtils {

	/**
	 * Always reuses the name temp, so each call discards the previous temp file. Any failure is
	 * rethrown as an IOException carrying only the message.
	 */
	public static File createEmptyCacheFile() throws IOException {
		try {
			File generatedFile = new File(CoreApplication.getCacheDirPath(),
					"temp");
			if (generatedFile.exists()) {
				generatedFile.delete();
			}
			generatedFile.createNewFile();
			return generatedFile;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	public static File createNewCache(Context context, String name)
			throws IOException {
		Calendar c = Calendar.getInstance();
		long time = c.getTimeInMillis();
		File f = new File(getCacheDir(context), String.format("c_%d_%s", time,
				name));
		if (f.exists())
			f.delete();
		f.createNewFile();
		return f;
	}

	/**
	 * Builds a path only; no file is created.
	 */
	public static String createNewCacheFilePath() {
		return CoreApplication.getCacheDirPath() + File.separator + "temp_"
                + System.currentTimeMillis();
	}

	public static File genCache(Context context, Bitmap image)
			throws IOException {
		return genCache(context, image,
				String.format(Locale.US, "%d.tmp", Calendar.getInstance()
						.getTimeInMillis()));
	}

	public static File genCache(Context context, Bitmap image, String name)
			throws IOException {
		File f = new File(getCacheDir(context), name);
		if (f.exists()) {
			f.delete();
		}

		f.createNewFile();
		FileOutputStream out = new FileOutputStream(f);
		try {
			// PNG is lossless, so the quality value 80 has no effect.
			image.compress(Bitmap.CompressFormat.PNG, 80, out);
			out.flush();
		} finally {
			out.close();
		}
		return f;
	}

	public static File genCache(Context context, byte[] data)
			throws IOException {
		return genCache(context, data,
				String.format(Locale.US, "%d.tmp", Calendar.getInstance()
						.getTimeInMillis()));
	}

	public static File genCache(Context context, byte[] data, String name)
			throws IOException {
		File f = new File(getCacheDir(context), name);
		if (f.exists()) {
			f.delete();
		}

		f.createNewFile();
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}
		return f;
	}

	/**
	 * The platform returns null here when shared storage is unavailable.
	 */
	public static File getCacheDir(Context context) {
		return context.getExternalCacheDir();
	}

	/**
	 * Unlike genCache, this swallows every failure and returns null instead of throwing.
	 */
	public static File saveData(Context context, byte[] data) {
		File out = null;
		try {
			out = new File(getCacheDir(context), String.valueOf(Calendar
					.getInstance().getTimeInMillis())+ ".cache");
			FileOutputStream fos = new FileOutputStream(out);
			try {
				fos.write(data);
				fos.flush();
			} finally {
				MiscUtils.tryClose(fos);
			}
		} catch (Exception e) {
			out = null;
		}

		return out;
	}

	/**
	 * Reads in 16 KB chunks until end of stream and leaves input open for the caller to close.
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[16384];

		while (true) {
			int count = input.read(buffer, 0, buffer.length);
			if (count == -1) {
				output.flush();
				output.close();

				return output.toByteArray();
			}

			output.write(buffer, 0, count);
		}
	}
}
