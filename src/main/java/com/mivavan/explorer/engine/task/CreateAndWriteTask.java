/*
 * Writes a string to a file at a given path in the background. createAndWrite refuses any path
 * whose protocol is not FILE. The task writes the string's bytes to a cache file with
 * CacheUtils.genCache and then moves that file to the target with FileSysModifier.move.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.local.root.FileSysModifier;
import com.mivavan.explorer.core.util.CacheUtils;
import com.mivavan.explorer.core.util.PathHelper;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

public class CreateAndWriteTask {
	public static void createAndWrite(final Context context, final String path, final String content,  TaskCallBack.SimpleTaskCallback callback){
		if(ProtocolType.createProtocol(path) != ProtocolType.FILE){
			callback.onFail(new Exception(context.getString(R.string.err_operation_not_supported)));
			return;
		}
		
		Task task = new Task(context, path, content);
		task.setCallback(callback).executeOnExecutor();
	}
	
	static class Task extends BaseTask.SimpleTask<Void, Void>{
		String filePath;
		String content;
		public Task(Context context, String file, String content) {
			super(context);
			this.filePath = file;
			this.content = content;
		}

		@Override
		protected Void doInBackground(Void... p) {
		    try{
		    	// A failure in either step reports a single create-file error naming the target's
		    	// file name; getBytes uses the platform default charset.
		    	FileSysModifier.move(CacheUtils.genCache(getContext(), content.getBytes()).getPath(), filePath);
		    }catch(Exception e){
		    	fail(getContext().getString(R.string.err_create_file, PathHelper.getFilename(filePath)));
		    }
			return null;
		}
		
	}
}
