/*
 * Runs copy and move tasks as a bound Android service. A client binds, takes the controller from
 * ServiceBinder and calls start, which records the task in the database, builds a CopyingThread
 * from the factory for the task's protocol and runs it. Each thread reports back to the
 * controller, which stores the task status, forwards events to the registered listeners and keeps
 * one notification up to date. When the last thread completes with nothing queued, it posts a
 * summary, releases the locks and stops the service.
 */
package com.mivavan.explorer.core.fs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivavan.explorer.core.db.DbHelper;

import java.util.ArrayList;
import android.os.Binder;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.format.Formatter;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ExplorerCorePreference;
import com.mivavan.explorer.core.ExplorerTaskInfo;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.ExplorerFactory;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import java.io.File;

public class CopyService extends Service{
	
	WakeLockHelper mWakeLock;
	
	CopyService.CopyingControllerImpl mController;

	/**
	 * Holds TaskListener objects; ArrayList keeps duplicates, so a listener registered twice is
	 * called twice, and remove drops only one occurrence.
	 */
	ArrayList mListeners;

	ArrayList mProgressListeners;
	
	DbHelper mDb;
	
	@Override
	public IBinder onBind(Intent intent) {
		return new CopyService.ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWakeLock = new WakeLockHelper(this);
		mDb = DbHelper.getInstance(this);
		mController = new CopyService.CopyingControllerImpl(this,this);
		mListeners = new ArrayList();
		mProgressListeners = new ArrayList();
		// This runs before the controller has inserted any row, so only entries recorded before
		// this service instance are affected.
		mDb.changeAllPendingToFailStatus();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // Work arrives through binding, and START_NOT_STICKY keeps the system from recreating the
	    // service after it is killed with no pending start.
	    return START_NOT_STICKY;
	}
	

    public static class ServiceBinder extends Binder {
    	final CopyService copyService;

    	public ServiceBinder(CopyService service) {
    		this.copyService = service;
    	}

    	public CopyingController getController() {
    		return copyService.mController;
    	}

    	public void registerListener(TaskListener listener) {
    		copyService.mListeners.add(listener);
    	}

    	public void removeListener(TaskListener listener) {
    		copyService.mListeners.remove(listener);
    	}

    	public void registerProgressListener(TaskProgressListener progressListener) {
    		copyService.mProgressListeners.add(progressListener);
    	}

    	public void removeProgressListener(TaskProgressListener progressListener) {
    		copyService.mProgressListeners.remove(progressListener);
    	}
    }

    static class CopyingControllerImpl extends CopyingController
    		implements TaskProgressListener {

    	final CopyService copyService;

    	private NotificationManager mNotifManager;

    	private PendingIntent mContentIntent;

    	/**
    	 * Read from the copy preference in the constructor; it makes each thread start through
    	 * executeOnExecutor rather than execute.
    	 */
    	private boolean mIsMultiThread = true;

    	/**
    	 * Holds threads started and not yet completed; its size appears in the start notification,
    	 * and the service stops only once it is empty.
    	 */
    	private ArrayList mThreads = new ArrayList();

    	/**
    	 * Holds tasks waiting for a thread; onThreadComplete starts the oldest one instead of
    	 * shutting down.
    	 */
    	private ArrayList mQuere = new ArrayList();

    	/**
    	 * Holds source names of started tasks in start order, for the final summary; it is cleared
    	 * once that summary is built.
    	 */
    	private ArrayList mCopiedNames = new ArrayList();

    	CopyingControllerImpl(CopyService service, Context context) {
    		super(context);

    		this.copyService = service;
    		this.mContentIntent = PendingIntent.getActivity(service, 0, new Intent(
    				"com.mivavan.remote.SHOW_OPERATION_ACTIVITY"), 0); //$NON-NLS-1$
    		mNotifManager = (NotificationManager) context
    				.getSystemService(Context.NOTIFICATION_SERVICE);

    		mIsMultiThread = ExplorerCorePreference.isCopyMultiThread(context);
    	}

    	private CopyingThread createRemoteThread(ExplorerTaskInfo info) {

    		ExplorerFactory factory = MasterFactory.getInstance().getFactory(
    				info.type);
    		CopyingThread thread = null;

    		if (factory != null) {
    			thread = factory.createThread(copyService);
    			thread.setController(this);
    		}
    		return thread;
    	}

    	private void start(ExplorerTaskInfo mTask) {
    		// Insert database
    		mTask.id = DbHelper.getInstance(copyService).insertRemoteServiceEntry(
    				mTask);

    		// The id has to come from the database row before excuteCopy, because cancel and the
    		// thread's cancellation checks look the task up by that id.
    		CopyingThread thread = createRemoteThread(mTask);
    		mThreads.add(thread);

    		thread.excuteCopy(mTask, this, mIsMultiThread);
    	}

    	@Override
    	public void cancel(long taskId) {
    		int status = copyService.mDb.getStatus(taskId);
    		// Only a running task (status 5) is flagged, and its thread stops at its next check; a
    		// task in any other status just has its row deleted, for example a finished one with
    		// status 2.
    		switch (status) {
    		case 5: // running
    			mWaitToCancel.add(Long.valueOf(taskId));
    			break;
    		default:
    			copyService.mDb.delete("_id=?", new String[] { Long //$NON-NLS-1$
    					.toString(taskId) });
    		}
    	}

    	long lastTime = 0;

    	@Override
    	public void onProgress(ExplorerTaskInfo mTask,
    			TaskProgressListener.ProgressHolder progress) {
    		// The notification is rebuilt at most once per second, while every progress update
    		// still reaches the progress listeners below.
    		long cur = System.currentTimeMillis();
    		if (cur - lastTime > 1000) {
    			lastTime = cur;
    			Notification notification;
    			NotificationCompat.Builder builder = new NotificationCompat.Builder(
    					this)
    					.setContentTitle(progress.progressing.getName())
    					.setSmallIcon(R.drawable.notif_icon_transfers)
    					.setContentIntent(mContentIntent).setOngoing(true)
    					.setWhen(System.currentTimeMillis());
    			// A known size gives a percentage, for example 32768 of 131072 bytes gives 32768 *
    			// 100 / 131072 = 25. Directory updates carry total -1 and the first file update
    			// has 0 bytes done, so both show an indeterminate bar.
    			if (progress.total > 0 && progress.progressed > 0) {
    				builder.setContentText(Formatter.formatFileSize(this, progress.total)) //$NON-NLS-1$
    						.setProgress(100,
    								(int) (progress.progressed * 100 / progress.total), false);
    			} else {
    				builder.setProgress(100, 100, true);
    			}
    			notification = builder.build();
    			// Id 9009 is shared with the start and completion notifications, so each one
    			// replaces the previous.
    			mNotifManager.notify(9009, notification);
    		}

    		for (Object object : copyService.mProgressListeners) {
    			((TaskProgressListener) object).onProgress(mTask,
    					progress);
    		}
    	}

    	@Override
    	public void onTaskCancelled(ExplorerTaskInfo mTask) {
    		// These handlers store 1 cancelled, 3 failed, 2 finished or 5 running in the database
    		// before telling listeners, so a listener that reads the row sees the new status.
    		mTask.status = 1; // cancelled
    		copyService.mDb.updateRemoteEntryStatus(mTask);

    		for (Object object : copyService.mListeners) {
    			((TaskListener) object).onTaskCancelled(mTask);
    		}
    	}

    	@Override
    	public void onTaskFailed(ExplorerTaskInfo mTask, Throwable error) {
    		mTask.status = 3; // failed
    		mTask.reason = error.getMessage();
    		copyService.mDb.updateRemoteEntryStatus(mTask);
    		for (Object object : copyService.mListeners) {
    			((TaskListener) object).onTaskFailed(mTask, error);
    		}
    	}

    	@Override
    	public void onTaskFinished(ExplorerTaskInfo mTask) {
    		mTask.status = 2; // finished
    		copyService.mDb.updateRemoteEntryStatus(mTask);
    		for (Object object : copyService.mListeners) {
    			((TaskListener) object).onTaskFinished(mTask);
    		}
    		// For a view request the file opened is the source name inside the destination path,
    		// taken as a local file.
    		if (mTask.isViewRequest()) {
    			Intent newIntent = new Intent(Intent.ACTION_VIEW);
    			String filename = mTask.src.getName();
    			File dest = new File(mTask.dest.getPath(), filename);
    			newIntent.setDataAndType(Uri.fromFile(dest), mTask.src.getMIMEStr() //$NON-NLS-1$
    					).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(newIntent);
    		}
    	}

    	@Override
    	public void onTaskStarted(ExplorerTaskInfo mTask) {
    		mTask.status = 5; // running
    		copyService.mDb.updateRemoteEntryStatus(mTask);
    		for (Object object : copyService.mListeners) {
    			((TaskListener) object).onTaskStarted(mTask);
    		}
    	}


    	@Override
    	public void onThreadComplete(CopyingThread thread) {
    		mThreads.remove(thread);
    		if (!mQuere.isEmpty()) {
    			ExplorerTaskInfo nextTask = (ExplorerTaskInfo) mQuere.remove(0);
    			start(nextTask);
    		} else {
    			if (mThreads.isEmpty()) {
    				String text = ""; //$NON-NLS-1$
    				if (!mCopiedNames.isEmpty()){
    					// The summary names the last started task and counts the rest: for names
    					// a, b, c the text is c followed by the and_others string with 2.
    					text += mCopiedNames.get(mCopiedNames.size() - 1);
    					if (mCopiedNames.size() > 1){
    						text += " " + getString(R.string.and_others, mCopiedNames.size() - 1);
    					}
    					mCopiedNames.clear();
    				}
    				Notification mNotification = new NotificationCompat.Builder(this)
    						.setTicker(getString(R.string.all_operations_done))
    						.setContentTitle(getString(R.string.all_operations_done))
    						.setContentText(text)
    						.setSmallIcon(R.drawable.notif_icon_transfers)
    						.setContentIntent(mContentIntent).setOngoing(false)
    						.setWhen(System.currentTimeMillis()).setAutoCancel(true)
    						.build();
    				mNotifManager.notify(9009, mNotification);
    				copyService.mWakeLock.release();
    				copyService.stopSelf();
    			}
    		}
    	}

    	@Override
    	public void onThreadStarted(CopyingThread thread) {
    		// Locks are taken with each thread's task protocol, so a remote task also holds the
    		// Wi-Fi lock.
    		copyService.mWakeLock.acquire(thread.getCurrentTask().type);
    		Notification mNotification = new NotificationCompat.Builder(this)
    		.setTicker(getString(R.string.operation_started))
    		.setProgress(100, 100, true)
    		.setContentTitle(getString(R.string.operation_started) + mThreads.size())
    		.setSmallIcon(R.drawable.notif_icon_transfers)
    		.setContentIntent(mContentIntent)
    		.setOngoing(true).setWhen(System.currentTimeMillis()).build();
    		mNotifManager.notify(9009, mNotification);
    		mCopiedNames.add(thread.getCurrentTask().src.getName());
    	}

    	@Override
    	public void start(ExplorerEntry src, ExplorerEntry dest, int flag) {
    		ExplorerTaskInfo task = new ExplorerTaskInfo();
    		task.src = src;
    		task.dest = dest;
    		task.flag = flag;
    		task.title = src.getName() + " -> " + dest.getDisplayPath(); //$NON-NLS-1$
    		task.createdTime = System.currentTimeMillis();
    		// A copy from local storage is typed by its destination and any other by its source,
    		// so the factory for the non-local side builds the thread.
    		if (src.getProtocolType() == ProtocolType.FILE) {
    			task.type = dest.getProtocolType();
    		} else {
    			task.type = src.getProtocolType();
    		}
    		start(task);
    	}

    }
}
