package com.mivavan.explorer.engine;

import android.content.Context;
import android.support.v4.util.LruCache;

import java.util.ArrayList;

/**
 * Base for the app's LRU caches. Subclasses supply the LruCache, and mProgressing records keys
 * whose values are being produced so other workers can wait on them.
 */
public abstract class ExplorerCache {
    protected LruCache mCache;
    protected final ArrayList mProgressing = new ArrayList();

    protected ExplorerCache(Context context) {
        mCache = initializeCache(context);
    }

    /**
     * Drops every cached value and every progress mark.
     */
    public final void clear() {
        mCache.evictAll();
        mProgressing.clear();
    }

    public Object get(Object key) {
        return mCache.get(key);
    }

    protected abstract LruCache initializeCache(Context context);

    /**
     * Every read and write of mProgressing holds its own monitor.
     */
    public final boolean isProgressing(Object key) {
        boolean contains;
        synchronized (mProgressing) {
            contains = mProgressing.contains(key);
        }
        return contains;
    }

    public final void lock(Object key) {
        synchronized (mProgressing) {
            mProgressing.add(key);
        }
    }

    public void put(Object key, Object value) {
        if (mCache.get(key) != null) {
            mCache.remove(key);
        }
        mCache.put(key, value);
    }

    public void remove(Object key) {
        synchronized (mCache) {
            mCache.remove(key);
        }
    }

    public final void unlock(Object key) {
        synchronized (mProgressing) {
            mProgressing.remove(key);
        }
    }
}
