package com.mivavan.explorer.core.fs.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivavan.explorer.core.db.DbHelper;

import java.util.ArrayList;

/**
 * Bound service that runs copy and move tasks, tracks their status in the database and notifies
 * registered listeners.
 */
public class CopyService extends Service{
	
	WakeLockHelper mWakeLock;
	
	CopyService$CopyingControllerImpl mController;

	ArrayList mListeners;

	ArrayList mProgressListeners;
	
	DbHelper mDb;
	
	@Override
	public IBinder onBind(Intent intent) {
		return new CopyService$ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWakeLock = new WakeLockHelper(this);
		mDb = DbHelper.getInstance(this);
		mController = new CopyService$CopyingControllerImpl(this,this);
		mListeners = new ArrayList();
		mProgressListeners = new ArrayList();
		// Runs on every creation, before any client can bind and start a task, so it only affects
		// rows already in the database.
		mDb.changeAllPendingToFailStatus();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // The system will not recreate this service after killing it. Work only starts through the
	    // binder.
	    return START_NOT_STICKY;
	}
	
}
