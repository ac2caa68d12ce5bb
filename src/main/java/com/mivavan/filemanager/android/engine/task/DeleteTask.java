/*
 * Deletes entries one by one on a background task, publishing each entry before deleting it. Write
 * permission is obtained for each entry and restored in finally after each attempt.
 */
package com.mivavan.filemanager.android.engine.task;

import android.content.Context;

import com.mivavan.explorer.local.root.PermissionModifier;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.NoNameIOException;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;

import java.io.IOException;

public class DeleteTask {
	private Task mTask;

	/**
	 * Null or empty input fails on the callback at once, without a task.
	 */
	public void delete(Context context, TaskCallBack<ExplorerEntry, Void> callback, ExplorerEntry... fileEntries) {
		if (fileEntries == null || fileEntries.length == 0) {
			callback.onFail(new Throwable(context.getString(R.string.invalid_parameter)));
		} else {
			mTask = new Task(context);
			mTask.setCallback(callback).execute(fileEntries);
		}
	}

	/**
	 * Cancellation is checked at the top of each iteration, so the entry in progress finishes
	 * first.
	 */
	public void cancel() {
		mTask.cancel(false);
	}

	private static class Task extends BaseTask<ExplorerEntry, ExplorerEntry, Void> {
		private Context context;

		public Task(Context context) {
			this.context = context.getApplicationContext();
		}

		@Override
		protected Void doInBackground(ExplorerEntry... files) {
			PermissionModifier perm = new PermissionModifier();

			for (ExplorerEntry file : files) {

				// if user press cancel, cancel the delete operation
				if (isCancelled()) {
					break;
				}

				publishProgress(file);

				try {
					// Missing permission records a failure and the loop moves on to the next
					// entry. A NoNameIOException stops the loop with a message naming the path,
					// and any other IOException fails with the exception itself.
					if (perm.getWritePermission(file))
						file.delete();
					else
						fail(context.getString(R.string.msg_not_enough_permission));

				} catch (NoNameIOException e) {
					fail(context.getString(R.string.msg_there_error_delete, file.getPath()));
					break;

				} catch (IOException e) { // other exception
					fail(e);
					return null;
				} finally {
					perm.restorePermission();
				}
			}
			return null;
		}
	}

}
