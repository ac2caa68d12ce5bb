// Stand-in for the native TIFF decoder of the TIFF viewer plug-in (not served by any registry),
// under the names the app calls: it decodes real TIFF files with the JDK's own TIFF reader.
// A handle names an open document; each document has a current page, as the native decoder had.
package com.tiffdecoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class TiffJniDecoder {
    static final Map<Long, Doc> DOCS = new HashMap<Long, Doc>();
    private static long sNext = 1;

    static class Doc {
        final ImageInputStream input;
        final ImageReader reader;
        int page;
        BufferedImage image;

        Doc(ImageInputStream input, ImageReader reader) {
            this.input = input;
            this.reader = reader;
        }

        BufferedImage image() throws java.io.IOException {
            if (image == null)
                image = reader.read(page);
            return image;
        }
    }

    /** @return a handle, or -1 when the file is not a TIFF the reader can open */
    public static synchronized long nativeTiffOpen(String fileName) {
        try {
            ImageInputStream input = ImageIO.createImageInputStream(new File(fileName));
            Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("tiff");
            if (input == null || !readers.hasNext())
                return -1;
            ImageReader reader = readers.next();
            reader.setInput(input);
            reader.getNumImages(true);
            long handle = sNext++;
            DOCS.put(handle, new Doc(input, reader));
            return handle;
        } catch (Exception e) {
            return -1;
        }
    }

    private static Doc doc(long handle) {
        Doc doc = DOCS.get(handle);
        if (doc == null)
            throw new IllegalArgumentException("Not an open document: " + handle);
        return doc;
    }

    public static synchronized int nativeTiffGetPages(long handle) {
        try {
            return doc(handle).reader.getNumImages(true);
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    public static synchronized void nativeTiffSetPage(long handle, int page) {
        Doc doc = doc(handle);
        if (doc.page != page) {
            doc.page = page;
            doc.image = null;
        }
    }

    public static synchronized int nativeTiffGetWidth(long handle) {
        try {
            return doc(handle).image().getWidth();
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    public static synchronized int nativeTiffGetHeight(long handle) {
        try {
            return doc(handle).image().getHeight();
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    /**
     * Scales the region (x0, y0, w, h) of the current page to viewWidth x viewHeight ARGB pixels.
     */
    public static synchronized void nativeTiffCreateView(long handle, int[] buff, int x0, int y0, int w, int h,
                                                         int viewWidth, int viewHeight) {
        try {
            BufferedImage image = doc(handle).image();
            for (int y = 0; y < viewHeight; y++) {
                int sy = Math.min(image.getHeight() - 1, y0 + (int) ((long) y * h / viewHeight));
                for (int x = 0; x < viewWidth; x++) {
                    int sx = Math.min(image.getWidth() - 1, x0 + (int) ((long) x * w / viewWidth));
                    buff[y * viewWidth + x] = image.getRGB(sx, sy);
                }
            }
        } catch (java.io.IOException ignore) {
        }
    }

    public static synchronized void nativeTiffClose(long handle) {
        Doc doc = DOCS.remove(handle);
        if (doc != null) {
            doc.reader.dispose();
            try {
                doc.input.close();
            } catch (java.io.IOException ignore) {
            }
        }
    }
}
