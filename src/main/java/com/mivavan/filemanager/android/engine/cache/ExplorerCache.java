/*
 * Holds two process-wide in-memory caches, BrowseCache for directory listings and ThumbCache for
 * bitmaps, both keyed by a string. Values are held through SoftReference, so the garbage collector
 * may clear them under memory pressure, and get then returns null. Each cache also keeps a list of
 * keys marked as in progress, which callers use with lock, isProgressing and unlock so that the
 * same value is not computed twice. That list is separate from the stored values and is guarded by
 * its own lock.
 */
package com.mivavan.filemanager.android.engine.cache;

import android.graphics.Bitmap;

import com.mivavan.explorercore.fs.ExplorerEntry;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ExplorerCache {
	public static class BrowseCache {
		private final HashMap<String, SoftReference<ArrayList<ExplorerEntry>>> mBrowseCache;
		private final ArrayList<String> mProgressing;
		private static BrowseCache instance;
		/**
		 * Created lazily and synchronized so that concurrent first calls share one instance; the
		 * constructor is public, so other instances can also exist.
		 */
		public static synchronized BrowseCache getInstance(){
			if(instance == null){
				instance = new BrowseCache();
			}
			return instance;
		}

		public BrowseCache() {
			mBrowseCache = new HashMap<String, SoftReference<ArrayList<ExplorerEntry>>>();
			mProgressing = new ArrayList<String>();
		}

		public ArrayList<ExplorerEntry> get(String path) {
			ArrayList<ExplorerEntry> result = null;
			synchronized (mBrowseCache) {
				SoftReference<ArrayList<ExplorerEntry>> ref = mBrowseCache
						.get(path);
				if (ref != null) {
					// A reference already cleared by the collector is removed so that the map does
					// not keep dead keys.
					if (ref.get() != null) {
						result = ref.get();
					} else {
						mBrowseCache.remove(path);
					}
				}
			}
			return result;
		}

		public void remove(String path) {
			synchronized (mBrowseCache) {
				mBrowseCache.remove(path);
			}
		}

		public void put(String path, ArrayList<ExplorerEntry> files) {
			// Does nothing when a live listing already exists for the path, so the first stored
			// listing is kept until it is removed or collected.
			if (get(path) == null) {
				synchronized (mBrowseCache) {
					SoftReference<ArrayList<ExplorerEntry>> ref = new SoftReference<ArrayList<ExplorerEntry>>(
							files);
					mBrowseCache.put(path, ref);
				}
			}
		}

		public boolean isProgressing(String path) {
			synchronized (mProgressing) {
				return mProgressing.contains(path);
			}
		}

		public void lock(String path) {
			synchronized (mProgressing) {
				// ArrayList allows duplicates and unlock removes only one occurrence, so each lock
				// needs exactly one matching unlock before isProgressing turns false.
				mProgressing.add(path);
			}
		}

		public void unlock(String path) {
			synchronized (mProgressing) {
				mProgressing.remove(path);
			}
		}
	}

	public static class ThumbCache {
		private final HashMap<String, SoftReference<Bitmap>> mThumbCache;
		private final ArrayList<String> mProgressing;
		private static ThumbCache instance;
		
		/**
		 * Same lazy, synchronized creation as BrowseCache.getInstance.
		 */
		public static synchronized ThumbCache getInstance(){
			if(instance == null){
				instance = new ThumbCache();
			}
			return instance;
		}

		public ThumbCache() {
			mThumbCache = new HashMap<String, SoftReference<Bitmap>>();
			mProgressing = new ArrayList<String>();
		}

		public Bitmap get(String path) {
			Bitmap result = null;
			synchronized (mThumbCache) {
				SoftReference<Bitmap> ref = mThumbCache.get(path);
				if (ref != null) {
					if (ref.get() != null) {
						result = ref.get();
					} else {
						mThumbCache.remove(path);
					}
				}
			}
			return result;
		}

		public void put(String path, Bitmap bitmap) {
			// Same rule as BrowseCache.put: an existing live bitmap is kept and the new one is
			// dropped.
			if (get(path) == null) {
				synchronized (mThumbCache) {
					SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bitmap);
					mThumbCache.put(path, ref);
				}
			}
		}

		public boolean isProgressing(String path) {
			synchronized (mProgressing) {
				return mProgressing.contains(path);
			}
		}

		public void lock(String path) {
			synchronized (mProgressing) {
				// Same counting rule as BrowseCache.lock: each lock needs one matching unlock.
				mProgressing.add(path);
			}
		}

		public void unlock(String path) {
			synchronized (mProgressing) {
				mProgressing.remove(path);
			}
		}
	}

}
