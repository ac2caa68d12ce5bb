/*
 * Connects to the Box entry service through an intent whose action and MIME type, taken from
 * Const.TYPES, select it, then forwards create and existence checks to that service. The
 * ServiceConnection callbacks set mConnected and mEntryService and mirror both into the
 * EntryServiceWrapper shared for this protocol. setContext must run before bindService, since
 * mContext starts null. bindService must run before create or isExist; otherwise those calls wait
 * about four seconds and then find no service.
 */
package com.mivavan.remote.cloud.box;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public abstract class BoxFactory  implements AbstractFactory {
	private String TAG = "BoxFactory";
	Context	mContext = null;
	protected BoxEntryService mEntryService;
	protected volatile boolean mConnected = false;
	/**
	 * Bind state: 0 before binding or after a disconnect, 1 when bindService accepted the request,
	 * -1 when it was refused or threw SecurityException.
	 */
	protected volatile int mBounded = 0;
	protected EntryServiceWrapper wrapper = EntryServiceWrapper.getInstance(getProtocolType());
	private RemoteError mError;
	public BoxFactory(){
		wrapper.setConnected(mConnected);
		mError = new RemoteError();
	}
	private volatile boolean waiting;
	/**
	 * Blocks the caller until the service connects, binding has failed, or a helper thread clears
	 * waiting after 4000 ms, so create and isExist wait at most about four seconds.
	 */
	protected void waitToServiceBinded(){
		waiting = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(4 *1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				waiting = false ;
			}
		}).start();
		// spin until the service connects, binding fails, or the timeout thread clears the flag
		while(waiting && !(mConnected || mBounded==-1));
	}
	@Override
	public boolean bindService(String filePath) {
		// When already connected, nothing is rebound and the method falls through to return false.
		if(!mConnected)
			try{
				boolean binded =mContext.bindService(getServiceIntent(), new ServiceConnection() {
					
					@Override
					public void onServiceDisconnected(ComponentName name) {
						mBounded = 0;
						mConnected = false;
						mEntryService = null;
						wrapper.setConnected(mConnected);
						Log.e(TAG ,"onServiceDisconnected");
					}
					
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						mEntryService = BoxEntryService.Stub.asInterface(service);
						mConnected = true;
						wrapper.setConnected(mConnected);
						wrapper.setEntryService(mEntryService);
						Log.e(TAG ,"onServiceConnected");
					}
				}, Context.BIND_AUTO_CREATE);
				// True only means the bind request was accepted; onServiceConnected runs later, so
				// mConnected can still be false here.
				mBounded = !binded ?  -1 : 1;	
				
				return binded;
			}
			catch(SecurityException se){
				mBounded = -1;
			}
		return false;
	}
	
	@Override
	public void setContext(Context c) {
		this.mContext = c;
	}
	
	@Override
	public ExplorerEntry create(String filePath) throws IOException {
		waitToServiceBinded();
		try{
			if(mEntryService!=null){
				BoxEntry entry = mEntryService.create(filePath, mError);
				// mError is one instance reused by every call and filled by the service; any
				// nonzero code becomes a RemoteServiceException naming the path.
				if(mError.code != 0){
					throw new RemoteServiceException(mError, filePath);
				}
				if(entry == null){
					throw new RemoteServiceException("Can't create new item", Integer.MAX_VALUE);
				}
				return entry;
			}
		}
		catch (RemoteException e) {
			throw new IOException(e.getMessage());
		}
		throw new IOException("service not ready");
	}

	@Override
	public ExplorerEntry isExist(String filePath){
		waitToServiceBinded();
		try{
			if(mEntryService!=null){
				return mEntryService.isExist(filePath, mError);
			}
		}catch (Throwable e) {
		}
		// Any failure, including a service that never connected, yields null, the same result as a
		// missing path.
		return null;
	}
	protected Intent getServiceIntent(){
		return new Intent("com.mivavan.remote.BIND_SERVICE").setType(Const.TYPES.get(getProtocolType()));
	}
	@Override
	public void requestAuthentication(Context c, String filePath) {
		c.startActivity(new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION").setType(Const.TYPES.get(getProtocolType())));
	}
	
	public abstract ProtocolType getProtocolType();
}
