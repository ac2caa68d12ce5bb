/*
 * Loads one entry's thumbnail off the UI thread and hands it to a Consumer. start records the
 * requested entry on the consumer, sets the cache key and size, installs a callback and launches
 * the task. doInBackground first waits out any other loader working on the same key, using the
 * ThumbCache lock list, then builds and resizes the bitmap. On success the drawable is cached, and
 * it is passed on only if the consumer still wants that entry, so a reused consumer never gets an
 * icon for an entry it no longer shows.
 */
package com.mivavan.explorer.engine;

import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import android.content.Context;
import android.graphics.Bitmap;

import com.mivavan.explorer.core.ErrorAnalytics;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.BitmapUtils;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.core.util.drawable.FastBitmapDrawable;
import com.mivavan.explorer.utils.FileUtils;

import java.lang.ref.SoftReference;
import java.util.concurrent.RejectedExecutionException;

public class IconLoader extends BaseTask.SimpleTask {
    ExplorerCache.ThumbCache cache;
    /**
     * Held softly, so a pending load does not by itself keep the consumer reachable.
     */
    SoftReference mConsumer;
    private boolean mIsMultiThread = false;
    private int mSize;
    String mKey;

    public IconLoader(Context context, IconLoader.Consumer consumer, ExplorerCache.ThumbCache cache, boolean multithread) {
        super(context);
        this.mConsumer = new SoftReference(consumer);
        this.cache = cache;
        this.mIsMultiThread = multithread;
    }

    /**
     * APK icons go through resizeBitmap and every other type through resizeBitmapMinSize, both at
     * mSize by mSize. Out-of-memory requests a gc and any failure yields null, which the success
     * callback ignores.
     */
    private Bitmap genThumb(ExplorerEntry entry) {
        try {
            Bitmap bm = FileUtils.getEntry(entry).getThumb(getContext());
            return entry.getType() == FILETYPE.APK ? BitmapUtils.resizeBitmap(bm, this.mSize, this.mSize) : BitmapUtils.resizeBitmapMinSize(bm, this.mSize, this.mSize);
        } catch (OutOfMemoryError e) {
            System.gc();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Path followed directly by size. For example, /sdcard/a.jpg at 96 gives /sdcard/a.jpg96, so
     * each size of a file is cached separately.
     */
    public static String getKey(ExplorerEntry entry, int size) {
        return MiscUtils.getStringBuilder().append(entry.getPath()).append(size).toString();
    }

    /**
     * Relies on start having set mKey and mSize beforehand. Unlocking in finally means a failed
     * build never leaves other loaders polling this key forever.
     */
    protected Bitmap doInBackground(ExplorerEntry... params) {
        // Wait while another loader is generating the same thumbnail
        while (this.cache.isProgressing(this.mKey)) {
            MiscUtils.trySleep(50L);
        }
        try {
            this.cache.lock(this.mKey);
            return genThumb(params[0]);
        } catch (Exception e) {
            fail(e);
            return null;
        } finally {
            this.cache.unlock(this.mKey);
        }
    }

    protected Object doInBackground(Object[] objArr) {
        return doInBackground((ExplorerEntry[]) objArr);
    }

    /**
     * Records tag as the consumer's wanted entry. If that entry is already loading for this
     * consumer, nothing new starts and the running task delivers it.
     */
    public void start(final ExplorerEntry tag, int size) {
        ((IconLoader.Consumer) this.mConsumer.get()).tag = tag;
        if (tag != ((IconLoader.Consumer) this.mConsumer.get()).loading) {
            ((IconLoader.Consumer) this.mConsumer.get()).loading = tag;
            this.mKey = getKey(tag, size);
            this.mSize = size;
            setCallback(new TaskCallBack.SimpleTaskCallback() {
                public void onFail(Throwable ex) {
                    ex.printStackTrace();
                }

                public void onSuccess(Bitmap result) {
                    if (result != null) {
                        FastBitmapDrawable d = new FastBitmapDrawable(result);
                        IconLoader.this.cache.put(IconLoader.this.mKey, d);
                        IconLoader.Consumer consumer = (IconLoader.Consumer) IconLoader.this.mConsumer.get();
                        // Skips delivery when the consumer has since been given a different tag;
                        // the drawable stays cached for the next request of that entry.
                        if (consumer != null && consumer.tag == tag) {
                            consumer.consume(tag, d);
                            consumer.loading = null;
                        }
                    }
                }

                public void onSuccess(Object result) {
                    onSuccess((Bitmap) result);
                }
            });
            try {
                if (this.mIsMultiThread) {
                    executeOnExecutor(new ExplorerEntry[]{tag});
                } else {
                    execute(new ExplorerEntry[]{tag});
                }
            } catch (RejectedExecutionException e2) {
                ErrorAnalytics.sendError("Get Icon Rejected");
                e2.printStackTrace();
                IconLoader.Consumer rejected = (IconLoader.Consumer) this.mConsumer.get();
                if (rejected != null && rejected.loading == tag) {
                    rejected.loading = null;
                }
            }
        }
    }

    /**
     * Per-consumer state read and written by IconLoader: tag is the entry last requested, and
     * loading is the entry whose task is in flight.
     */
    public abstract static class Consumer<T, R> {
        Object loading;
        Object tag;

        protected Consumer() {
        }

        protected abstract void consume(T obj, R obj2);
    }
}
