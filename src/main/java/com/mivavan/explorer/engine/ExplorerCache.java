/*
 * Keeps two process-wide caches behind one base class: BrowseCache holds directory listings keyed
 * by path, and ThumbCache holds thumbnail drawables keyed by path plus size. Each subclass
 * supplies its LruCache through initializeCache, which the base constructor calls, so the cache
 * exists before any other method runs. The base also tracks keys whose value is still being built.
 * A producer calls lock, builds the value, then calls unlock, while other producers poll
 * isProgressing and wait instead of building the same value twice.
 */
package com.mivavan.explorer.engine;

import android.content.Context;
import android.support.v4.util.LruCache;

import java.util.ArrayList;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.util.cache.StringBitmapDrawableCache;
import com.mivavan.explorer.core.util.drawable.FastBitmapDrawable;

public abstract class ExplorerCache {
    protected LruCache mCache;
    /**
     * Keys currently being built; every access locks on this list. Duplicates are allowed, so a
     * key locked twice stays in progress until it is unlocked twice.
     */
    protected final ArrayList mProgressing = new ArrayList();

    protected ExplorerCache(Context context) {
        mCache = initializeCache(context);
    }

    /**
     * Also forgets every in-progress key, so loaders polling isProgressing stop waiting.
     */
    public final void clear() {
        mCache.evictAll();
        synchronized (mProgressing) {
            mProgressing.clear();
        }
    }

    public Object get(Object key) {
        return mCache.get(key);
    }

    protected abstract LruCache initializeCache(Context context);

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

    public static class BrowseCache extends ExplorerCache {
        private static volatile BrowseCache INSTANCE;

        private BrowseCache(Context context) {
            super(context);
        }

        /**
         * Double-checked lazy singleton: the volatile field and the class lock yield one instance.
         * Only the Context of the first call is used; later ones are ignored.
         */
        public static BrowseCache getInstance(Context context) {
            if (INSTANCE == null) {
                synchronized (BrowseCache.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new BrowseCache(context);
                    }
                }
            }
            return INSTANCE;
        }

        protected LruCache initializeCache(Context context) {
            // LruCache's default sizeOf counts each entry as 1, so this keeps at most 10 listings
            // and evicts the least recently used.
            return new LruCache(10);
        }

        public void put(Object key, Object value) {
            put((String) key, (ArrayList) value);
        }

        public void put(String path, ArrayList entries) {
            switch (ProtocolType.createProtocol(path)) {
                case FILE:
                    // Local listings are only cached once they hold 200 or more entries
                    if (entries.size() < 200) {
                        return;
                    }
                // FILE listings of 200 or more entries fall through into this branch; every other
                // protocol comes here directly and is always cached.
                default:
                    super.put(path, entries);
            }
        }
    }

    public static class ThumbCache extends ExplorerCache {
        private static volatile ThumbCache INSTANCE;

        private ThumbCache(Context context) {
            super(context);
        }

        public static ThumbCache getInstance(Context context) {
            if (INSTANCE == null) {
                synchronized (ThumbCache.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new ThumbCache(context);
                    }
                }
            }
            return INSTANCE;
        }

        /**
         * The same drawable instance goes to every caller, so alpha is reset to 255 on each lookup
         * and any alpha an earlier holder set on it is undone.
         */
        public FastBitmapDrawable get(String str) {
            FastBitmapDrawable fastBitmapDrawable = (FastBitmapDrawable) super.get(str);
            if (fastBitmapDrawable != null) {
                fastBitmapDrawable.setAlpha(255);
            }
            return fastBitmapDrawable;
        }

        /**
         * Routes the generic lookup through the String overload so it also gets the alpha reset; a
         * non-String key fails the cast.
         */
        public Object get(Object obj) {
            return get((String) obj);
        }

        protected LruCache initializeCache(Context context) {
            return StringBitmapDrawableCache.instance(context);
        }
    }
}
