package com.mivavan.explorer.engine;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.mivavan.explorer.core.ProtocolType;

import java.util.ArrayList;

/**
 * Process-wide cache of directory listings keyed by path. LruCache(10) with the default size of 1
 * per entry holds at most 10 listings.
 */
public class ExplorerCache$BrowseCache extends ExplorerCache {
    private static ExplorerCache$BrowseCache INSTANCE;

    private ExplorerCache$BrowseCache(Context context) {
        super(context);
    }

    /**
     * The context is used only when the first instance is created; later calls return that
     * instance.
     */
    public static ExplorerCache$BrowseCache getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (ExplorerCache$BrowseCache.class) {
                INSTANCE = new ExplorerCache$BrowseCache(context);
            }
        }
        return INSTANCE;
    }

    protected LruCache initializeCache(Context context) {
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
            // FILE listings that pass the size check fall through here and are cached like every
            // other protocol.
            default:
                super.put(path, entries);
        }
    }
}
