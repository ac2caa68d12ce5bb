/*
 * An LRU cache of FastBitmapDrawable values keyed by string, whose size limit is counted in bytes
 * of bitmap pixel data rather than in entries.
 */
package com.mivavan.explorer.core.util.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.mivavan.explorer.core.util.drawable.FastBitmapDrawable;

public class StringBitmapDrawableCache extends LruCache<String, FastBitmapDrawable> {

    public StringBitmapDrawableCache(int maxSize) {
        super(maxSize);
    }

    public static StringBitmapDrawableCache instance(Context context) {
        // getMemoryClass is in megabytes; for example, a class of 64 gives 1024*1024*64/8 =
        // 8388608 bytes.
        final int memClass = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 8;

        return new StringBitmapDrawableCache(cacheSize);
    }

    @Override
    protected int sizeOf(String key, FastBitmapDrawable value) {
        // Row bytes times height also counts any padding at the end of each row; for example, 100
        // rows of 400 bytes count as 40000.
        Bitmap bitmap = value.getBitmap();
        int bitmapRowBytes = bitmap.getRowBytes();
        int bitmapHeight = bitmap.getHeight();

        return (bitmapRowBytes * bitmapHeight);
    }
}
