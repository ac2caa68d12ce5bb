package com.mivavan.explorer.core.fs.service;

import com.mivavan.explorer.core.ExplorerTaskInfo;

/**
 * Per-task lifecycle callbacks. The controller records each status in the database and then
 * forwards them to every registered listener.
 */
public interface TaskListener {

	/**
	 * Called when the task has been done already
	 * 
	 * @param mTask
	 *            ExplorerTaskInfo
	 */
	public void onTaskFinished(ExplorerTaskInfo mTask);

	/**
	 * Called when an task hase been cancelled
	 * 
	 * @param mTask
	 *            ExplorerTaskInfo
	 */
	public void onTaskCancelled(ExplorerTaskInfo mTask);

	/**
	 * Called when an task has failed
	 * 
	 * @param mTask
	 *            ExplorerTaskInfo
	 * @param ex
	 *            Error throwed
	 */
	public void onTaskFailed(ExplorerTaskInfo mTask, Throwable ex);

	/**
	 * Called when an task is starting
	 * 
	 * @param mTask
	 *            ExplorerTaskInfo
	 */
	public void onTaskStarted(ExplorerTaskInfo mTask);

}
