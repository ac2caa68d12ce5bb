/*
 * Decodes image files and entry streams into bitmaps shrunk toward a requested size, and rescales
 * existing bitmaps. Each sized decode runs in two passes. The first reads only the bounds and
 * passes them to calculateInSampleSize, and the second decodes with that sample size.
 * Out-of-memory errors become a null result, except in forceDecodeFile, which retries with coarser
 * sampling. The resize methods recycle the source whenever a new bitmap is made, so callers must
 * keep only the returned one.
 */
package com.mivavan.explorer.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.local.compressed.CompressedEntry;
import com.mivavan.explorer.core.fs.remote.RemoteEntry;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Needs the bounds already in options, so a bounds-only decode must run first. The ratio uses
     * the height when the image is wider than tall, and the width otherwise. Any image larger than
     * the request in either dimension gets at least 4. Example: 1000x800 against 400x400 gives
     * 800/400 = 2, raised to 4, while an image within the request keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        if (inSampleSize < 4 && (height > reqHeight || width > reqWidth)) {
            inSampleSize = 4;
        }

        return inSampleSize;
    }

    /**
     * createScaledBitmap hands back the source itself when the size is unchanged, and recycling it
     * then would destroy the result.
     */
    private static Bitmap correctCreation(Bitmap src, Bitmap dst) {
        if (src != dst) {
            src.recycle();
            return dst;
        }
        return src;
    }

    /**
     * Compressed entries are decoded from their stream, others from their path.
     */
    public static Bitmap decodeFile(ExplorerEntry entry) {
        Bitmap b = null;

        // Only compressed local entries are read as a stream; every other entry, remote ones
        // included, is decoded by path.
        if (entry instanceof LocalEntry && ((LocalEntry) entry).isCompressed()) {
            InputStream is = null;
            try {
                is = entry.getInputStream();
                if (is != null)
                    b = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                MiscUtils.tryClose(is);
            }
        } else {
            b = BitmapFactory.decodeFile(entry.getPath());
        }

        return b;
    }


    /**
     * size is the requested width and maxHeight the requested height. Compressed and remote
     * entries go through streams, and any failure yields null.
     */
    public static Bitmap decodeFile(ExplorerEntry entry, int size, int maxHeight) {
        Bitmap b = null;
        try {
            if (entry instanceof CompressedEntry || entry instanceof RemoteEntry) {
                InputStream is = entry.getInputStream();

                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // The bounds pass fills outWidth and outHeight without pixels but consumes the
                // stream, hence the close and reopen below.
                BitmapFactory.decodeStream(is, null, options);
                MiscUtils.tryClose(is);

                // Calculate inSampleSize
                options.inSampleSize = calculateInSampleSize(options, size, maxHeight);
                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;

                try {
                    is = entry.getInputStream();
                    if (is != null) {
                        // With a sample size of 1 the options are dropped and the image decodes at
                        // full size.
                        if (options.inSampleSize > 1) {
                            b = BitmapFactory.decodeStream(is, null, options);
                        } else
                            b = BitmapFactory.decodeStream(is);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    MiscUtils.tryClose(is);
                }
            } else {
                b = BitmapUtils.decodeFile(entry.getPath(), size, maxHeight);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            b = null;
        } catch (Throwable ex) {
            ex.printStackTrace();
            b = null;
        }

        return b;
    }

    public static Bitmap decodeFile(String path, int size, int maxHeight) {
        Bitmap b = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();

            // Decode dimensions and bounds of bitmap
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, size, maxHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            if (options.inSampleSize > 1)
                b = BitmapFactory.decodeFile(path, options);
            else
                b = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            b = null;
        }

        return b;
    }

    // result should not be null for a readable image
    public static Bitmap forceDecodeFile(String path, int size, int maxHeight) {

        // Returns null only when the decoder itself returns null, such as for a file that is not
        // an image.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap decodedBitmap = null;

        // Decode dimensions and bounds of bitmap
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, size, maxHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Each out-of-memory failure doubles the sample size and retries, so 4 becomes 8, then 16,
        // until the decode fits.
        do {
            try {
                decodedBitmap = BitmapFactory.decodeFile(path, options);
                if (decodedBitmap == null)
                    break;
            } catch (OutOfMemoryError e) {
                options.inSampleSize *= 2;
            }
        } while (decodedBitmap == null);

        return decodedBitmap;
    }

    /**
     * Drawables without an intrinsic size report -1, so they fail here just as a null does.
     */
    public static boolean isValid(Drawable drawable) {
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0;
    }

    /**
     * Shrinks bm to fit inside the box while keeping its aspect ratio. Returns null for a null or
     * recycled input and on any failure.
     */
    public static Bitmap resizeBitmap(Bitmap bm, float desWidth, float desHeight) {
        if (bm == null || bm.isRecycled()) {
            return null;
        }

        // Any other case gives a ratio of at least 1, so the bitmap is never enlarged.
        if (desWidth > bm.getWidth() && desHeight > bm.getHeight()) {
            return bm;
        }
        try {
            float r1 = bm.getWidth() / desWidth;
            float r2 = bm.getHeight() / desHeight;

            // The larger ratio makes the tighter side fit. Example: 1000x500 into 200x200 gives
            // ratios 5 and 2.5, so the ratio is 5 and the result 200x100.
            float ratio = r1 > r2 ? r1 : r2;
            int newW = (int) ((float) bm.getWidth() / ratio);
            int newH = (int) ((float) bm.getHeight() / ratio);

            Bitmap newBm = Bitmap.createScaledBitmap(bm, newW, newH, false);
            return correctCreation(bm, newBm);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scales bm to cover the box while keeping its aspect ratio. Returns bm unchanged when either
     * desired size already exceeds it, and null on failure.
     */
    public static Bitmap resizeBitmapMinSize(Bitmap bm, float desWidth, float desHeight) {
        if (bm == null) {
            return null;
        }

        if (desWidth > bm.getWidth() || desHeight > bm.getHeight()) {
            return bm;
        }
        try {
            float r1 = bm.getWidth() / desWidth;
            float r2 = bm.getHeight() / desHeight;

            // The smaller ratio makes the looser side match. Example: 1000x500 with 200x200 gives
            // ratios 5 and 2.5, so the ratio is 2.5 and the result 400x200.
            float ratio = r1 < r2 ? r1 : r2;
            int newW = (int) ((float) bm.getWidth() / ratio);
            int newH = (int) ((float) bm.getHeight() / ratio);

            Bitmap newBm = Bitmap.createScaledBitmap(bm, newW, newH, false);
            bm = correctCreation(bm, newBm);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            bm = null;
        } catch (Exception e) {
            e.printStackTrace();
            bm = null;
        }

        return bm;
    }

}
