/*
 * Base for the object copying threads report to: it keeps the ids of tasks asked to stop, which
 * threads poll through isCancelling, and gives subclasses empty thread and task hooks; only start
 * is abstract.
 */
package com.mivavan.explorer.core.fs.service;

import android.content.Context;
import android.content.ContextWrapper;

import com.mivavan.explorer.core.ExplorerTaskInfo;
import com.mivavan.explorer.core.fs.ExplorerEntry;

import java.util.ArrayList;

public abstract class CopyingController extends ContextWrapper
		implements TaskListener {

	protected ArrayList mWaitToCancel;
	
	public CopyingController(Context context) {
		super(context);
		mWaitToCancel  = new ArrayList();
	}

	public void cancel(long taskId) {
		// The id is boxed to Long, and contains boxes its argument the same way, so the lookup
		// matches by value.
		mWaitToCancel.add(taskId);
	}

	public boolean isCancelling(long taskId) {
		return mWaitToCancel.contains(taskId);
	}
	// Access by thread
	public void onThreadStarted(CopyingThread thread) {

	}

	public void onThreadComplete(CopyingThread thread) {

	}

	// Access by task
	public void onTaskFailed(ExplorerTaskInfo task, Throwable error) {

	}
	public void onTaskFinished(ExplorerTaskInfo task) {

	}
	public void onTaskCancelled(ExplorerTaskInfo task) {

	}
	public void onTaskStarted(ExplorerTaskInfo task) {

	}
	
	public abstract void start(ExplorerEntry src, ExplorerEntry dest, int flag);
}
