/*
 * Copies one task's source into its destination directory in the background, recursing through
 * directories and leaving single files to the subclass's copyFile, which ends in copyStream. Each
 * step returns 1 for cancelled, 2 for OK or 3 for error, and cancellation is a poll of the
 * controller by task id between children and between buffers. setController must come before
 * excuteCopy, because the lifecycle hooks and result callback report to the controller.
 */
package com.mivavan.explorer.core.fs.service;

import android.content.Context;

import com.mivavan.explorer.core.ExplorerTaskInfo;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class CopyingThread extends BaseTask<ExplorerTaskInfo, TaskProgressListener.ProgressHolder, Integer> {

	protected TaskProgressListener mProgressListener;

	protected ExplorerTaskInfo mTask;

	protected CopyingController mController;

	public CopyingThread(Context context) {
		super(context);
	}

	// Result codes: 1 = cancelled, 2 = OK, 3 = error
	protected int copy(ExplorerEntry src, ExplorerEntry dest, boolean isMove)
			throws IOException {
		int result = -1;
		if (src.isDirectory()) {
			result = copyDir(src, dest, isMove);
		} else if (src.isFile()) {
			result = copyFile(src, dest, isMove);
		} else {
			throw new IOException(
					"source file is neither file nor directory: " + src.getDisplayPath()); //$NON-NLS-1$
		}
		// Time and deletion follow only full success, so after an error or cancel a move leaves
		// the source in place; in a directory move each child is deleted as it finishes and the
		// directory only if every child succeeded.
		if (result == 2) {
			// Keep the modification time from the source file
			updateModifyTime(src, dest);
			if (isMove) {
				src.delete();
			}
		}
		return result;
	}

	protected void updateModifyTime(ExplorerEntry src, ExplorerEntry dest) {
	}

	protected int copyDir(ExplorerEntry src, ExplorerEntry dest, boolean isMove)
			throws IOException {
		// A total of -1 marks a directory, which the service shows as an indeterminate bar.
		publishProgress(new TaskProgressListener.ProgressHolder[] {
				new TaskProgressListener.ProgressHolder(src, -1L, 0L) });

		// Children recurse into a new directory named after the source inside dest.
		ExplorerEntry destDir = dest.createNewDirectory(getContext(), src.getName());
		ArrayList files = src.getChilds(mController);
		int result = 2;
		if (files != null) {
			for (Object object : files) {
				ExplorerEntry child = (ExplorerEntry) object;
				if (mController.isCancelling(mTask.id)) {
					return 1;
				}
				int copyResult = copy(child, destDir,isMove);
				// The last unsuccessful child result is reported
				if (copyResult != 2) {
					result = copyResult;
				}
			}
		}
		return result;
	}
	
	protected abstract int copyFile(ExplorerEntry src, ExplorerEntry dest,boolean isMove)
			throws IOException ;

	protected int copyStream(ExplorerEntry src, InputStream input,
			OutputStream output) throws IOException {
		if (input == null) {
			throw new IOException("Can not create source InputStream"); //$NON-NLS-1$
		}
		if (output == null) {
			MiscUtils.tryClose(input);
			throw new IOException("Can not create destination OutputStream"); //$NON-NLS-1$
		}

		long fileLength = src.getSize();
		long available = input.available();
		long totalCopied = 0;
		int BUFFER_SIZE = 1024 * 64; // 64KB
		byte data[] = new byte[BUFFER_SIZE];
		int count = 0;

		try {
			// read returns -1 at end of stream; cancellation is checked after each read and before
			// its write, and the finally block closes both streams on that early return too.
			while ((count = input.read(data)) > 0) {
				if (mController.isCancelling(mTask.id)) {
					return 1;
				}
				output.write(data, 0, count);
				// If each read fills the buffer, a 200 KB file reports 65536, 131072, 196608 and
				// then 204800 bytes copied.
				totalCopied += count;
				publishProgress(new TaskProgressListener.ProgressHolder[] {
						new TaskProgressListener.ProgressHolder(src, fileLength, totalCopied) });
			}
		} catch (IOException e) {
			// A read or write error becomes result 3 instead of propagating, and doInBackground
			// turns that into a failure report.
			e.printStackTrace();
			return 3;
		} finally {
			// Close the steams
			MiscUtils.tryClose(input);
			MiscUtils.tryClose(output);
		}
		return 2;
	}

	@Override
	protected Integer doInBackground(ExplorerTaskInfo... param) {
		try {
			ExplorerEntry src = mTask.src;
			ExplorerEntry dest = mTask.dest;
			if (src == null) {
				throw new IOException("Source can not be null");
			}
			if (dest == null) {
				throw new IOException("Destination can not be null");
			}
			int result = copy(src, dest, mTask.isMove());
			// The result callback has no case for 3, so errors reach the controller through fail
			// instead.
			if (result == 3) {
				fail(new IOException("Copy failed")); //$NON-NLS-1$
			}
			return result;
		} catch (Throwable t) {
			t.printStackTrace();
			fail(t);
			return 3;
		}
	}

	public void excuteCopy(ExplorerTaskInfo task,
			TaskProgressListener progressListener, boolean multiThread) {
		mTask = task;
		mProgressListener = progressListener;
		if (multiThread) {
			executeOnExecutor(new ExplorerTaskInfo[] { mTask });
		} else {
			execute(new ExplorerTaskInfo[] { mTask });
		}
	}

	public ExplorerTaskInfo getCurrentTask() {
		return mTask;
	}

	@Override
	protected void onCancelled() {
		if (mController != null) {
			mController.onTaskCancelled(mTask);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (mController != null) {
			mController.onThreadComplete(this);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mController != null) {
			mController.onThreadStarted(this);
			// Thread start comes before task start, so the service has its locks and notification
			// in place when listeners hear of the task.
			mController.onTaskStarted(mTask);
		}
	}

	public void setController(CopyingController controller) {
		mController = controller;
		// Maps the thread's results and reports onto the controller.
		setCallback(new TaskCallBack.LazyTaskCallback<TaskProgressListener.ProgressHolder, Integer>() {
			@Override
			public void onSuccess(Integer result) {
				switch (result) {
				case 1: // cancelled
					mController.onTaskCancelled(mTask);
					break;
				case 2: // OK
					mController.onTaskFinished(mTask);
					break;
				}
			}

			@Override
			public void onReport(TaskProgressListener.ProgressHolder data) {
				if (mProgressListener != null) {
					mProgressListener.onProgress(mTask, data);
				}
			}

			@Override
			public void onFail(Throwable error) {
				mController.onTaskFailed(mTask, error);
			}
		});
	}
}
