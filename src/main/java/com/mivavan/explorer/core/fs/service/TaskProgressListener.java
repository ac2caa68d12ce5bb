package com.mivavan.explorer.core.fs.service;

import com.mivavan.explorer.core.ExplorerTaskInfo;

/**
 * Receives per-chunk progress. The controller throttles only its own notification.
 */
public interface TaskProgressListener {
	public void onProgress(ExplorerTaskInfo mTask,
			TaskProgressListener$ProgressHolder progress);
}
