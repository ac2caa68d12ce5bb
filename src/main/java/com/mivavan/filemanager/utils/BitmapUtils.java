/*
 * Decodes, measures, scales and encodes bitmaps for file entries while guarding against running
 * out of memory. Sizes come from a bounds-only decode. The decodeFile variants decode either from
 * an entry's stream, for archive and remote entries, or straight from a path, and the bounded ones
 * pick a power-of-two sample size so that large images load reduced. The three resize methods
 * recycle the source whenever it is not the bitmap they return. OutOfMemoryError is caught
 * throughout and turned into a null result after a garbage-collection request.
 */
package com.mivavan.filemanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mivavan.explorer.local.compressed.CompressedEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.filemanager.R;
import com.mivavan.remote.model.RemoteEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	/**
	 * Shared by all callers and decoded once from the transparent drawable resource, so callers
	 * must not recycle it.
	 */
	private static Bitmap transparentBitmap;

	public static Bitmap createEmpty(Context context) {
		if (transparentBitmap == null) {
			transparentBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.transparent);
		}
		return transparentBitmap;
	}

	public static class Size {
		private int width;
		private int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public String toString() {
			return String.format("%d x %d", width, height);
		}
	}

	public static Size getBitmapSize(ExplorerEntry file) {
		Size size = null;

		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
			o.inJustDecodeBounds = true;

			InputStream is;

			try {
				if (file instanceof ExplorerEntry) {
					is = file.getInputStream();
					BitmapFactory.decodeStream(is, null, o);
					is.close();
				} else {
					BitmapFactory.decodeFile(file.getPath(), o);
				}
			} catch (Exception e) {
				// A read or decode failure yields null instead of a Size.
				return null;
			}

			size = new Size(o.outWidth, o.outHeight);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		return size;
	}

	/**
	 * Resize bitmap so it's one of sides not less than its corresponding side.
	 * 
	 * @param src Original bitmap
	 * @param minWidth min Width
	 * @param minHeight min Height
	 * @return Resized bitmap. If error occurs, null will be returned.
	 */
	public static Bitmap resizeBitmapMinSize(final Bitmap src, float minWidth, float minHeight) {
		Bitmap dst = null;
		if (src != null) {

			try {
				float factorWidth = src.getWidth() / minWidth;
				float factorHeight = src.getHeight() / minHeight;

				// The smaller ratio is used so that both sides stay at or above their minimum.
				// Example: 400 x 200 with a minimum of 100 x 100 gives ratios 4 and 2; factor 2
				// yields 200 x 100.
				float factor = factorWidth;

				if (factorHeight < factorWidth) {
					factor = factorHeight;
				}

				int dstWidth = (int) (src.getWidth() / factor);
				int dstHeight = (int) (src.getHeight() / factor);
				dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} finally {
				// createScaledBitmap may hand back the source itself
				if (dst != src) {
					src.recycle();
				}
			}
		}
		return dst;
	}

	/**
	 * Resize bitmap to altered size
	 * 
	 * @param src Original bitmap
	 * @param width target Width
	 * @param height target Height
	 * @return Resized bitmap. If error occurs, null will be returned.
	 */
	public static Bitmap forceResizeBitmap(final Bitmap src, int width, int height) {
		Bitmap dst = null;
		if (src != null && !src.isRecycled()) {
			try {
				// Scales to exactly width x height, ignoring the aspect ratio.
				dst = Bitmap.createScaledBitmap(src, width, height, false);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
			} finally {
				// src is recycled whenever a different bitmap was produced or scaling failed, so
				// callers must not use it afterwards.
				if (dst != src) {
					src.recycle();
				}
			}
		}
		return dst;
	}

	/**
	 * Scale bitmap down so it fits within the given bounds. A bitmap that
	 * already fits is returned unchanged.
	 * 
	 * @param src Original bitmap
	 * @param maxWidth max Width
	 * @param maxHeight max Height
	 * @return Resized bitmap. If error occurs, null will be returned.
	 */
	public static Bitmap resizeBitmap(Bitmap src, float maxWidth, float maxHeight) {
		if (src == null || src.isRecycled()) {
			return null;
		}

		// Both limits must be strictly larger; a bitmap exactly as wide as maxWidth still goes
		// through scaling.
		if (maxWidth > src.getWidth() && maxHeight > src.getHeight()) {
			return src;
		}

		Bitmap dst = null;
		try {

			float factorWidth = src.getWidth() / maxWidth;
			float factorHeight = src.getHeight() / maxHeight;

			// The larger ratio is used so that both sides fit. Example: 400 x 200 within 100 x 100
			// gives ratios 4 and 2; factor 4 yields 100 x 50.
			float factor = factorWidth;

			if (factorHeight > factorWidth) {
				factor = factorHeight;
			}

			int dstWidth = (int) (src.getWidth() / factor);
			int dstHeight = (int) (src.getHeight() / factor);
			dst = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dst != src) {
				src.recycle();
			}
		}
		return dst;
	}

	/**
	 * Closes a possibly null stream, logging an IOException rather than throwing it.
	 */
	public static void tryClose(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	public static Bitmap decodeFile(ExplorerEntry file) {
		Bitmap bm = null;

		// Entries inside an archive are decoded from their stream
		if (file instanceof LocalEntry && ((LocalEntry) file).isCompressed()) {
			InputStream fis = null;
			try {
				fis = file.getInputStream();
				if (fis == null) {
					return null;
				}

				bm = BitmapFactory.decodeStream(fis);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				tryClose(fis);
			}
		} else {
			// Entries outside archives are decoded directly from their path.
			return BitmapFactory.decodeFile(file.getPath());
		}
		return bm;
	}

	public static Bitmap decodeFile(ExplorerEntry file, int maxWidth, int maxHeight) {
		Bitmap bitmap = null;

		try {
			// Archive and remote entries are read through their streams, and the stream is opened
			// twice, once for bounds and once for the real decode, because the first pass consumes
			// it.
			if (file instanceof CompressedEntry || file instanceof RemoteEntry) {
				InputStream is = null;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				try {
					is = file.getInputStream();
					BitmapFactory.decodeStream(is, null, options);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				} finally {
					tryClose(is);
				}

				int scale = 1;
				// The sample size is 2 raised to the rounded base-0.5 logarithm of the larger
				// shrink ratio. Example: 4000 x 3000 within 1000 x 1000 gives ratios 0.25 and
				// 0.333; log(0.333)/log(0.5) is about 1.58, which rounds to 2, so scale is 4 and
				// the image decodes at 1000 x 750.
				if (options.outHeight > maxHeight || options.outWidth > maxWidth) {
					scale = (int) Math.pow(
							2,
							(int) Math.round(Math.log(Math.max((double) maxWidth / options.outWidth,
									(double) maxHeight / options.outHeight))
									/ Math.log(0.5)));
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;

				try {
					is = file.getInputStream();
					bitmap = BitmapFactory.decodeStream(is, null, o2);
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				} finally {
					tryClose(is);
				}

			} else {
				// All other entries go to the path overload below.
				bitmap = decodeFile(file.getPath(), maxWidth, maxHeight);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}

		return bitmap;
	}

	public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
		// Decode image size
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			// Find the correct scale value. It should be the power of 2.
			int scale = 1;
			// Rounding the exponent can leave the result above the bounds. Example: 1300 x 1300
			// within 1000 x 1000 gives ratio 0.769 and an exponent of about 0.38, which rounds to
			// 0, so scale stays 1 and the full 1300 x 1300 is decoded.
			if (options.outHeight > maxHeight || options.outWidth > maxWidth) {
				scale = (int) Math.pow(
						2,
						(int) Math.round(Math.log(Math.max((double) maxWidth / options.outWidth,
								(double) maxHeight / options.outHeight))
								/ Math.log(0.5)));
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// An inSampleSize of 4 makes each side about a quarter of its full size.
			o2.inSampleSize = scale;
			bitmap = BitmapFactory.decodeFile(path, o2);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		return bitmap;
	}

	public static byte[] toByte(Bitmap bitmap) {
		ByteArrayOutputStream baos;
		byte[] data = null;
		try {
			// 24 KB is only the starting capacity; the stream grows as needed.
			baos = new ByteArrayOutputStream(24 * 1024);
			// PNG is lossless, so the quality value 80 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
			data = baos.toByteArray();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
}
