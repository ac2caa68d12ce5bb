/*
 * Estimates a bitmap's overall colour as the plain mean of the red, green and blue of sampled
 * pixels, ignoring alpha.
 */
package com.mivavan.explorer.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ColorExtractor {
    /**
     * The average colour of a grid of samples over the picture, opaque.
     */
    public static int extract(Bitmap bitmap) {
        // This gives about 32 samples along the longer side: a 1000x500 bitmap gets step 31, so it
        // is sampled in 33 columns by 17 rows.
        int step = Math.max(1, Math.max(bitmap.getWidth(), bitmap.getHeight()) / 32);
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < bitmap.getHeight(); y += step) {
            for (int x = 0; x < bitmap.getWidth(); x += step) {
                int c = bitmap.getPixel(x, y);
                r += Color.red(c);
                g += Color.green(c);
                b += Color.blue(c);
                n++;
            }
        }
        return n == 0 ? Color.BLACK : Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }
}
