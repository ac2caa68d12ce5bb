/*
 * Lists a directory's children in the background through ExplorerCache.BrowseCache, so tasks
 * asking for the same path share one listing. browse rejects entries that can't be browsed before
 * any task starts. The task waits while another task holds the path, then reuses a cached list or
 * lists the entry itself, caches the list and unlocks the path. The hidden-file and directory-only
 * filters run on every return, after caching, so the list is cached as it was read.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.filter.DirectoryOnlyFilter;
import com.mivavan.explorer.core.fs.filter.FileHiddenFilter;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.engine.ExplorerCache;

import java.io.IOException;
import java.util.ArrayList;

public class BrowseTask {

	public static void browse(final Context context, ExplorerEntry dir, boolean showHidden, boolean showDirectory, TaskCallBack.SimpleTaskCallback callback){
		if(!dir.canBrowse(context)){
			callback.onFail(new Throwable(context.getString(R.string.err_invalid_parameter)));
			return;
		}
		Task task = new Task(context, dir, showHidden, showDirectory);
		task.setCallback(callback).executeOnExecutor();
	}
	
	static class Task extends BaseTask.SimpleTask<Void, ArrayList>{
		final ExplorerCache.BrowseCache mCache;
		boolean showHidden;
		boolean showDirectoryOnly;
		ExplorerEntry entry;
		
		Task(Context context, ExplorerEntry dir, boolean showHidden, boolean showDirectoryOnly) {
			super(context);
			mCache = ExplorerCache.BrowseCache.getInstance(context);
			this.entry = dir;
			this.showHidden = showHidden;
			this.showDirectoryOnly = showDirectoryOnly;
		}

		@Override
		protected ArrayList doInBackground(Void... p) {
			String path = entry.getPath();
			// Polls every 50 ms until another task listing the same path unlocks it, after which
			// the cache lookup below finds that task's result.
			while(mCache.isProgressing(path)){
				MiscUtils.trySleep(50);
			}
			
			
			ArrayList result = (ArrayList) mCache.get(path);
			if(result == null){
				// Marks the path as in progress. The unlock is in finally, so waiters are released
				// whatever the listing throws.
				mCache.lock(path);
				try {
					result = entry.getChilds(getContext());
					for(ExplorerEntry child : (ArrayList<ExplorerEntry>)result){
						// Each child gets this entry as its parent before the list is cached, so
						// later cache hits carry the link too.
						child.setParent(entry);
					}
					mCache.put(path, result);
				} catch (IOException e) {
					e.printStackTrace();
					// A reasoned ExplorerException goes on to the explorer's exception handler.
					if (e instanceof ExplorerException)
						fail(((ExplorerException) e).setPath(path));
					else
						fail(R.string.err_open_dir);
					result = null;
				} finally {
					mCache.unlock(path);
				}
			}
			// A failed listing leaves result null, which skips the filters and is returned as
			// null.
			if(result != null){
				if(!showHidden){
					result = new FileHiddenFilter(getContext(), true).filter(result);
				}
				if(showDirectoryOnly){
					result = new DirectoryOnlyFilter(getContext()).filter(result);
				}
			}
			return result;
		}
		
	}
	
	
}
