/*
 * Generates thumbnails for a list of explorer entries on a background AsyncTask and keeps the
 * results in a per-instance map that the UI reads through getThumb. startNewTask cancels any
 * running task, optionally clears the map, and passes the entries to a new task. For each entry
 * the task checks the instance map, then the process-wide ThumbCache keyed by path plus maxSize,
 * and only then decodes a bitmap. Each thumbnail is handed to the UI thread, stored in the map and
 * reported to the listener's onLoad. onFinish follows once the whole list is processed without
 * cancellation. setMaxSize must be given a positive value before startNewTask, or no task runs.
 */
package com.mivavan.filemanager.android.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.explorercore.util.ExplorerArrayUltil;
import com.mivavan.explorercore.util.NameValuePair;
import com.mivavan.filemanager.android.engine.cache.ExplorerCache;
import com.mivavan.filemanager.utils.BitmapUtils;
import com.mivavan.filemanager.utils.ThumbnailUtils;
import com.mivavan.remote.cloud.CloudEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class ThumbGenerator {
    
    /**
     * Chooses the resize helper genThumb applies: PREFER_MAXSIZE uses resizeBitmap and
     * PREFER_MINSIZE uses resizeBitmapMinSize, both with maxSize as width and height.
     */
    public enum ThumbSize {
        PREFER_MINSIZE, PREFER_MAXSIZE;
    }

    /**
     * Both callbacks run on the UI thread: onLoad once per published thumbnail, and onFinish after
     * a task that was not cancelled completes.
     */
    public static interface OnThumbLoadListener {
        public void onLoad(FileThumbPair pair);

        public void onFinish();
    }

    public class FileThumbPair extends NameValuePair<ExplorerEntry, Bitmap> {

        public FileThumbPair(ExplorerEntry name, Bitmap value) {
            super(name, value);
        }
    }

    private OnThumbLoadListener mThumbListener;
    /**
     * Guarded by synchronizing on the map itself, because the worker thread reads it through
     * getThumb while the UI thread writes it in onProgressUpdate.
     */
    private HashMap<ExplorerEntry, Bitmap> mThumbMap;
    private ThumbGenegatorTask mThumbTask;
    /**
     * Edge length in pixels for decoding and resizing; it is also part of the shared cache key, so
     * each size is cached separately.
     */
    private int maxSize;

	private ExplorerCache.ThumbCache mCache;

    private boolean shouldGetBiggerMedia = false;
    
    private Context mContext;

    public ThumbGenerator(Context context) {
        mContext = context;
        mThumbMap = new HashMap<ExplorerEntry, Bitmap>();
        // The process-wide ThumbCache is shared, so cached bitmaps outlive clearThumb and this
        // generator.
        mCache = ExplorerCache.ThumbCache.getInstance();
    }

    public final void setMaxSize(int max) {
        maxSize = max;
        // For example, 128 sets shouldGetBiggerMedia to true, while 96 leaves it false.
        shouldGetBiggerMedia = (maxSize > 100);
    }
    
    private ThumbSize mThumbSizeType = ThumbSize.PREFER_MAXSIZE;
    public final void setThumbSizeType(ThumbSize thumbType){
        this.mThumbSizeType = thumbType;
    }

    public final void setListener(OnThumbLoadListener listener) {
        mThumbListener = listener;
    }

    public final Bitmap getThumb(ExplorerEntry file) {
        synchronized (mThumbMap) {
            return mThumbMap.get(file);
        }
    }

    public final void startNewTask(ArrayList<ExplorerEntry> fileList, boolean clearOld) {
        // When thumbnails are turned off in preferences nothing starts, and the existing map is
        // left as it is.
        if(!ExplorerPreference.getInstance().shouldShouThumbnail()){
            return;
        }
        
        // A zero or negative size would make decoding and resizing meaningless, so no task starts
        // until setMaxSize has been given a positive value.
        if (maxSize <= 0) {
            return;
        }

        // Only one task runs per generator; cancel(false) does not interrupt the worker, which
        // stops at its next isCancelled check.
        stopTask();

        if (clearOld) {
            clearThumb();
        }

        // An AsyncTask can execute only once, so each call creates a fresh task that works on an
        // array copy of the list.
        mThumbTask = new ThumbGenegatorTask();
        mThumbTask.execute(ExplorerArrayUltil.toArray(fileList));

    }

    public final void clearThumb() {
        // Cancels the task before emptying the map; the shared ThumbCache keeps its bitmaps, so a
        // later task can reuse them without decoding.
        stopTask();
        synchronized (mThumbMap) {
            mThumbMap.clear();
        }
    }

    public void stopTask() {
        // A finished task needs no cancel; in every case the reference is dropped so the next
        // startNewTask creates a new task.
        if (mThumbTask != null
                && mThumbTask.getStatus() != AsyncTask.Status.FINISHED) {
            mThumbTask.cancel(false);
        }
        mThumbTask = null;
    }

    public void handleLowMemory() {
        // Drops half of the map's entries, rounding down, so 7 entries lose 3; which ones depends
        // on HashMap iteration order, not on age or use. Keys are copied first so the map is not
        // changed while its key set is iterated.
        ArrayList<ExplorerEntry> toRelease = new ArrayList<ExplorerEntry>();

        synchronized (mThumbMap) {
            toRelease.addAll(mThumbMap.keySet());
            int numToRelease = toRelease.size() / 2;

            for (int i = 0; i < numToRelease; i++) {
                mThumbMap.remove(toRelease.get(i));
            }
        }

    }

    /**
     * doInBackground does the lookups and decoding on a worker thread, while onProgressUpdate and
     * onPostExecute run on the UI thread, the only place mThumbMap is written.
     */
    private final class ThumbGenegatorTask extends
            AsyncTask<ExplorerEntry, FileThumbPair, Void> {

        @Override
        protected Void doInBackground(ExplorerEntry... params) {
            for (ExplorerEntry file : params) {
                if (isCancelled())
                    break;
                // Entries that cannot have a thumbnail are skipped without any callback.
                if (file.thumbCreatable()) {
                    Bitmap bitmap;
                    
                	// For example, path /sdcard/a.jpg with maxSize 96 gives the key
                	// /sdcard/a.jpg96.
                	String cacheKey = file.getPath() + maxSize;
                	
                	bitmap = getThumb(file);
       
                	if (bitmap == null) {
                		// Wait while another task is generating the same thumbnail
                		while(mCache.isProgressing(cacheKey)) {
                			// Polls every 60 ms until the key leaves the shared in-progress list,
                			// then reads whatever that task stored.
                			sleep(60);
                		}
                		bitmap = mCache.get(cacheKey);
                	}

                	if (bitmap == null) {
                		// Marks the key as in progress so other tasks wait instead of decoding the
                		// same file; a null result is not cached, so a later task tries again.
                		mCache.lock(cacheKey);
                		bitmap = genThumb(file);
                		if (bitmap != null) {
                			mCache.put(cacheKey, bitmap);
                		}
                		mCache.unlock(cacheKey);
                	}

                    if (bitmap != null) {
                        sleep(15);
                        publishProgress(new FileThumbPair(file, bitmap));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(FileThumbPair... values) {
            // Only the first value is used, because each publishProgress call passes a single
            // pair.
            FileThumbPair result = values[0];
            synchronized (mThumbMap) {
                mThumbMap.put(result.getName(), result.getValue());
            }

            if (mThumbListener != null) {
                mThumbListener.onLoad(result);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            // AsyncTask does not call this after cancel, so onFinish is reported only for a list
            // processed to the end.
            if (mThumbListener != null) {
                mThumbListener.onFinish();
            }
        }

        /**
         * Picks a source by entry kind: local entries by file type, and cloud entries through
         * their thumbnail bytes; other kinds give null.
         */
        private Bitmap genThumb(ExplorerEntry file) {
            Bitmap thumb = null;

            if (file instanceof LocalEntry) {

                FileType type = file.getType();
                switch (type) {
                case APK:
                    thumb = ThumbnailUtils.getPackageIcon(mContext, file.getPath());
                    break;
                case IMAGE:
                case VIDEO:
                    // On API level 7 and above, the media thumbnail is tried first; images fall
                    // back to a direct decode at maxSize by maxSize, while videos have no
                    // fallback.
                    if (Build.VERSION.SDK_INT >= 7) {
                        thumb = ThumbnailUtils.getMediaThumb(mContext, file,
                        		shouldGetBiggerMedia);
                    }
                    if (thumb == null && type == FileType.IMAGE) {
                        thumb = BitmapUtils.decodeFile(file, maxSize, maxSize);
                    }
                    break;

                case SOUND:
                    thumb = ThumbnailUtils.getMusicAlbumArt(mContext, file);
                    break;
                case EBOOK:
                    thumb = ThumbnailUtils.getEpubCover(mContext,file.getPath());
                    break;
                default:
                    break;
                }
            } else if (file instanceof CloudEntry) {
                // A read failure is logged and treated as no thumbnail.
                try {
                    byte[] data = ((CloudEntry) file).getThumbData();
                    if (data != null) {
                        thumb = BitmapFactory.decodeByteArray(data, 0,
                                data.length);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    thumb = null;
                }
            }
            
            // Every source's bitmap is scaled to maxSize with the helper chosen by mThumbSizeType.
            if(thumb!= null){
                if(mThumbSizeType == ThumbSize.PREFER_MAXSIZE){
                    thumb = BitmapUtils.resizeBitmap(thumb, maxSize, maxSize);
                }else{
                    thumb = BitmapUtils.resizeBitmapMinSize(thumb, maxSize, maxSize);
                }
            }

            if (thumb != null) {
                publishProgress(new FileThumbPair(file ,thumb));
            }
            
            return thumb;
        }

        private void sleep(long time) {
            // An interruption is logged and swallowed, so the loop goes on.
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

}
