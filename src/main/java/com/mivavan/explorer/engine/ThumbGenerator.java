/*
 * Makes thumbnails for explorer entries on a background AsyncTask and reports each one to a
 * listener on the UI thread. A thumbnail is cached in a ThumbCache obtained from
 * ExplorerCache.ThumbCache.getInstance, keyed by path plus maxSize. setMaxSize must give a
 * positive size first, or startNewTask does nothing. Starting a new task cancels the running one.
 * The cache's lock, unlock and isProgressing calls let tasks sharing a key wait for each other
 * instead of generating twice.
 */
package com.mivavan.explorer.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;

import com.mivavan.explorer.engine.cache.ExplorerCache;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.bitmap.BitmapUtils;
import com.mivavan.explorer.utils.bitmap.ThumbnailUtils;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.explorercore.util.ExplorerArrayUltil;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.explorercore.util.NameValuePair;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.remote.cloud.CloudEntry;

import java.io.IOException;
import java.util.ArrayList;

public final class ThumbGenerator {

	/**
	 * Pairs an entry with its bitmap, using the name as the entry and the value as the bitmap. It
	 * is sent to the listener's onLoad.
	 */
	public class FileThumbPair extends NameValuePair<ExplorerEntry, Bitmap> {

		public FileThumbPair(ExplorerEntry name, Bitmap value) {
			super(name, value);
		}

	}

	private final class ThumbGenegatorTask extends
			AsyncTask<ExplorerEntry, FileThumbPair, Void> {

		@Override
		protected Void doInBackground(ExplorerEntry... params) {

			for (ExplorerEntry file : params) {
				// Cancellation is checked once per entry, so a cancelled task stops before its
				// next file.
				if (isCancelled())
					break;
				if (!file.thumbCreatable())
					continue;

				// Matches key(): for a path /sdcard/a.jpg and maxSize 96, the key is
				// /sdcard/a.jpg96.
				String key = file.getPath() + maxSize;
				Bitmap thumb = getThumb(file);
				if (thumb == null) {
					// wait while another task is generating the same thumbnail
					while (mCache.isProgressing(key))
						MiscUtils.trySleep(60);
					thumb = (Bitmap) mCache.get(key);
				}
				if (thumb == null) {
					// The key is locked while generating, so other tasks wait on isProgressing
					// instead of repeating the work. Null results are not cached.
					mCache.lock(key);
					thumb = genThumb(file);
					if (thumb != null)
						mCache.put(key, thumb);
					mCache.unlock(key);
				}

				if (thumb != null) {
					MiscUtils.trySleep(15);
					publishProgress(new FileThumbPair(file, thumb));
				}

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(FileThumbPair... values) {
			FileThumbPair value = values[0];
			// Runs on the UI thread: it stores the bitmap under the same key, then notifies the
			// listener.
			mCache.put(key(value.getName(), maxSize), value.getValue());
			if (mThumbListener != null)
				mThumbListener.onLoad(value);
		}

		@Override
		protected void onPostExecute(Void result) {
			// A cancelled task never reports onFinish to the listener.
			if (!isCancelled())
				if (mThumbListener != null)
					mThumbListener.onFinish();
		}

		private Bitmap genThumb(ExplorerEntry file) {
			// A local entry is handled by file type. A cloud entry is decoded from its own
			// thumbnail bytes. Any other entry yields no thumbnail before the final resize.
			ExplorerEntry entry = FileUtils.getEntry(file);
			Bitmap thumb = null;
			if (entry instanceof LocalEntry) {
				FileType type = entry.getType();
				try {
					switch (type) {
					case EBOOK:
						thumb = ThumbnailUtils.getEpubCover(mContext, entry.getPath());
						break;
					case VIDEO:
					case IMAGE:
						// Media thumbnails are only requested on SDK 8 and above. A failed image
						// then falls back to decoding the file within maxSize by maxSize.
						if (Build.VERSION.SDK_INT >= 8)
							thumb = ThumbnailUtils.getMediaThumb(mContext, entry, shouldGetBiggerMedia);
						if (thumb == null && type == FileType.IMAGE)
							thumb = BitmapUtils.decodeFile(entry, maxSize, maxSize);
						break;
					case APK:
						thumb = ThumbnailUtils.getPackageIcon(mContext, entry.getPath());
						break;
					case SOUND:
						thumb = ThumbnailUtils.getMusicAlbumArt(mContext, entry);
						break;
					default:
						break;
					}
				} catch (OutOfMemoryError e) {
					System.gc();
					thumb = null;
				} catch (Exception e) {
					e.printStackTrace();
					thumb = null;
				}
			} else if (entry instanceof CloudEntry) {
				try {
					byte[] data = ((CloudEntry) entry).getThumbData();
					if (data != null) {
						thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
					}
				} catch (IOException e) {
					e.printStackTrace();
					thumb = null;
				}
			}

			// Every result goes through resizeBitmapMinSize with maxSize for both width and
			// height.
			thumb = BitmapUtils.resizeBitmapMinSize(thumb, maxSize, maxSize);

			return thumb;
		}

	}

	public interface OnThumbLoadListener {
		public void onLoad(FileThumbPair pair);

		public void onFinish();
	}

	public enum ThumbSize {
		PREFER_MINSIZE, PREFER_MAXSIZE
	}

	private OnThumbLoadListener mThumbListener;
	private int maxSize;
	private ThumbGenegatorTask mThumbTask;
	private ExplorerCache.ThumbCache mCache;

	private boolean shouldGetBiggerMedia = false;

	private Context mContext;

	public ThumbGenerator(Context context) {
		mContext = context;
		mCache = ExplorerCache.ThumbCache.getInstance(context);
	}

	public final void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
		// Above 100 the media lookup asks for the bigger variant. For example, 96 gives false and
		// 128 gives true.
		shouldGetBiggerMedia = this.maxSize > 100;
	}

	public final void setListener(OnThumbLoadListener listener) {
		this.mThumbListener = listener;
	}

	public final Bitmap getThumb(ExplorerEntry file) {
		// This is a cache lookup only, so it returns null when the entry cannot have a thumbnail
		// or the thumbnail is not cached yet.
		return file.thumbCreatable() ? mCache.get(key(file, maxSize)) : null;
	}

	public final void startNewTask(ArrayList<ExplorerEntry> fileList) {
		// Nothing is started when thumbnails are turned off in preferences or maxSize is still 0.
		if (ExplorerPreference.getInstance().shouldShowThumbnail() && maxSize > 0) {

			// Cancelling first keeps at most one task per generator.
			stopTask();

			mThumbTask = new ThumbGenegatorTask();
			BaseTask.ExcutorHelper.executeParallel(mThumbTask,
					ExplorerArrayUltil.toArray(fileList));

		}
	}

	public void stopTask() {
		// Only a RUNNING task is cancelled, with interruption. A pending or finished task is just
		// dropped.
		if (mThumbTask != null
				&& mThumbTask.getStatus() == AsyncTask.Status.RUNNING)
			mThumbTask.cancel(true);
		mThumbTask = null;
	}

	private static String key(ExplorerEntry entry, int maxSize) {
		return new StringBuilder(entry.getPath()).append(maxSize).toString();
	}

}
