/*
 * Wraps a least-recently-used cache that each subclass picks, and keeps a separate list of keys
 * marked as in progress through lock and unlock, so callers can check whether work for a key is
 * underway. ThumbCache maps strings to bitmaps through StringBitmapCache. BrowseCache maps strings
 * to directory listings. Both subclasses are lazy singletons built from the first context passed
 * in.
 */
package com.mivavan.explorer.engine.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.mivavan.explorercore.cache.CompatLruCache;
import com.mivavan.explorercore.cache.StringBitmapCache;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.util.ArrayList;

public abstract class ExplorerCache<Key, Value> {
	/**
	 * Each lock call adds one occurrence and ArrayList.remove drops only one, so a key locked
	 * twice stays progressing until it is unlocked twice.
	 */
	protected final ArrayList<Key> mProgressing = new ArrayList<Key>();
	protected CompatLruCache<Key, Value> mCache;

	protected abstract CompatLruCache<Key, Value> initializeCache(
			Context context);

	/**
	 * initializeCache runs inside the base constructor, before subclass fields are assigned, so
	 * implementations can rely only on the context argument.
	 */
	protected ExplorerCache(Context context) {
		mCache = initializeCache(context);
	}

	public Value get(Key key) {
		return mCache.get(key);
	}

	public void remove(Key key) {
		synchronized (mCache) {
			mCache.remove(key);
		}
	}

	public void put(Key key, Value value) {
		// Any existing entry for the key is evicted first, so the put stores a fresh entry rather
		// than overwriting in place.
		if (mCache.get(key) != null) {
			mCache.remove(key);
		}
		mCache.put(key, value);
	}

	public final boolean isProgressing(Key key) {
		synchronized (mProgressing) {
			return mProgressing.contains(key);
		}
	}

	public final void lock(Key key) {
		synchronized (mProgressing) {
			mProgressing.add(key);
		}
	}

	public final void unlock(Key key) {
		synchronized (mProgressing) {
			mProgressing.remove(key);
		}
	}

	public final void clear() {
		mCache.evictAll();
		mProgressing.clear();
	}

	public static class ThumbCache extends ExplorerCache<String, Bitmap> {
		private static volatile ThumbCache INSTANCE;

		public static ThumbCache getInstance(Context context) {
			// Double-checked locking on the volatile field builds one instance; contexts passed on
			// later calls are ignored.
			if (INSTANCE == null)
				synchronized (ThumbCache.class) {
					if (INSTANCE == null)
						INSTANCE = new ThumbCache(context);
				}

			return INSTANCE;
		}

		@Override
		protected CompatLruCache<String, Bitmap> initializeCache(Context context) {
			return StringBitmapCache.instance(context);
		}

		private ThumbCache(Context context) {
			super(context);
		}
	}

	public static class BrowseCache extends
			ExplorerCache<String, ArrayList<ExplorerEntry>> {
		private static volatile BrowseCache INSTANCE;

		public static BrowseCache getInstance(Context context) {
			if (INSTANCE == null)
				synchronized (BrowseCache.class) {
					if (INSTANCE == null)
						INSTANCE = new BrowseCache(context);
				}

			return INSTANCE;
		}

		@Override
		protected CompatLruCache<String,ArrayList<ExplorerEntry>> initializeCache(Context context) {
			// Passes 10 as the size of the listing cache.
			return new CompatLruCache<String,ArrayList<ExplorerEntry>>(10);
		}

		@Override
		public void put(String key, ArrayList<ExplorerEntry> value) {
			// The key is parsed as a path to pick the protocol. For example, a local listing of
			// 150 entries is not stored, a local one of 250 falls through to default and is
			// stored, and a listing for any other protocol is always stored.
			ProtocolType type = ProtocolType.createProtocol(key);
			switch (type) {
			case FILE:
				if (value.size() < 200)
					// Local listings are cached only when they hold at least 200 items
					break;
			default:
				super.put(key, value);
			}

		}

		private BrowseCache(Context context) {
			super(context);
		}
	}
}
