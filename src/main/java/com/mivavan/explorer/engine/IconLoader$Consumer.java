package com.mivavan.explorer.engine;

/**
 * Receives thumbnails: tag is the entry currently wanted, loading the one being fetched.
 */
public abstract class IconLoader$Consumer {
    Object loading;
    Object tag;

    protected IconLoader$Consumer() {
    }

    protected abstract void consume(Object obj, Object obj2);
}
