package com.mivavan.explorer.core.fs.service;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack$LazyTaskCallback;

/**
 * Callback installed by setController that maps the thread's results and reports onto the
 * controller.
 */
class CopyingThread$1 extends TaskCallBack$LazyTaskCallback {
	
	final CopyingThread copyingThread;
	
	CopyingThread$1(CopyingThread thread) {
		this.copyingThread = thread;
	}
	
	public void onSuccess(Integer result) {
		// Result 3 has no case here. Failures reach the controller only through onFail.
		switch (result) {
		case 1: // cancelled
			copyingThread.mController.onTaskCancelled(copyingThread.mTask);
			break;
		case 2: // OK
			copyingThread.mController.onTaskFinished(copyingThread.mTask);
			break;
		}
	}

	@Override
	public void onSuccess(Object result) {
		onSuccess((Integer) result);
	}
	
	public void onReport(TaskProgressListener$ProgressHolder data) {
		// The progress listener is the controller that started the thread.
		if (copyingThread.mProgressListener != null) {
			copyingThread.mProgressListener.onProgress(copyingThread.mTask, data);
		}
	}

	@Override
	public void onReport(Object data) {
		onReport((TaskProgressListener$ProgressHolder) data);
	}
	
	@Override
	public void onFail(Throwable error) {
		copyingThread.mController.onTaskFailed(copyingThread.mTask, error);
	}
}
