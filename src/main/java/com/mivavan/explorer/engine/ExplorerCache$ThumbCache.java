package com.mivavan.explorer.engine;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.mivavan.explorer.core.util.cache.StringBitmapDrawableCache;
import com.mivavan.explorer.core.util.drawable.FastBitmapDrawable;

/**
 * Process-wide thumbnail cache keyed by IconLoader.getKey, backed by StringBitmapDrawableCache.
 */
public class ExplorerCache$ThumbCache extends ExplorerCache {
    private static ExplorerCache$ThumbCache INSTANCE;

    private ExplorerCache$ThumbCache(Context context) {
        super(context);
    }

    public static ExplorerCache$ThumbCache getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ExplorerCache$ThumbCache.class) {
                INSTANCE = new ExplorerCache$ThumbCache(context);
            }
        }
        return INSTANCE;
    }

    /**
     * The cached drawable is one shared object, so each hit is reset to alpha 255 whatever an
     * earlier user left on it.
     */
    public FastBitmapDrawable get(String str) {
        FastBitmapDrawable fastBitmapDrawable = (FastBitmapDrawable) super.get(str);
        if (fastBitmapDrawable != null) {
            fastBitmapDrawable.setAlpha(255);
        }
        return fastBitmapDrawable;
    }

    /**
     * Keys must be Strings; any other type throws ClassCastException.
     */
    public Object get(Object obj) {
        return get((String) obj);
    }

    protected LruCache initializeCache(Context context) {
        return StringBitmapDrawableCache.instance(context);
    }
}
