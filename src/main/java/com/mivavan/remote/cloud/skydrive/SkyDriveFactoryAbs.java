/*
 * Binds to a remote entry service through an implicit intent whose MIME type comes from the
 * subclass's protocol type. It publishes the resulting binder interface and connection state into
 * EntryServiceWrapper, then uses that interface to create or look up entries. bindService only
 * starts the bind, so create and isExist first call waitToServiceBinded. That call blocks the
 * calling thread until onServiceConnected sets mConnected, the bind is marked failed, or a
 * 4-second timer thread clears waiting. The flags are volatile because the connection callbacks
 * and the timer thread change them while the caller polls. setContext must be called before
 * bindService, which uses mContext directly.
 */
package com.mivavan.remote.cloud.skydrive;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public abstract class SkyDriveFactoryAbs implements AbstractFactory {
	protected Context mContext = null;
	protected volatile boolean mConnected = false;
	/**
	 * 0 means not bound, 1 means a bind was requested, and -1 means the bind failed or was
	 * refused.
	 */
	protected volatile int mBounded = 0;
	protected EntryServiceWrapper wrapper = null;
	protected volatile SkyDriveEntryService mEntryService;

	public SkyDriveFactoryAbs() {
		// getProtocolType is abstract and runs here before subclass field initialisers, so
		// implementations must not depend on their own instance fields.
		wrapper = EntryServiceWrapper.getInstance(getProtocolType());
		wrapper.setConnected(mConnected);
		mError = new RemoteError();
	}

	private volatile boolean waiting;
	private RemoteError mError;

	// Spins until the service connects, binding fails, or 4 seconds pass
	protected void waitToServiceBinded() {
		waiting = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				waiting = false;
			}
		}).start();
		while (waiting) {
			if (mConnected) {
				break;
			}
			if (mBounded == -1) {
				break;
			}
		}
	}

	@Override
	public boolean bindService(String filePath) {
		try {
			boolean b = false;
			// When already connected no new bind is made and the method returns false; for
			// example, a second call after a successful connection returns false while the service
			// stays usable.
			if (!mConnected) {
				b = mContext.bindService(getServiceIntent(), new ServiceConnection() {

					@Override
					public void onServiceDisconnected(ComponentName name) {
						// Resets every flag so a later bindService call starts a fresh bind
						// instead of seeing a stale connection.
						mContext.unbindService(this);
						mBounded = 0;
						mConnected = false;
						mEntryService = null;
						wrapper.setConnected(mConnected);
					}

					@Override
					public void onServiceConnected(ComponentName name, IBinder binder) {
						mEntryService = SkyDriveEntryService.Stub.asInterface(binder);
						mConnected = true;
						wrapper.setConnected(mConnected);
						wrapper.setEntryService(mEntryService);
					}
				}, Context.BIND_AUTO_CREATE);
				// A refused bind sets -1, which lets waitToServiceBinded stop waiting at once
				// instead of running the full 4 seconds.
				mBounded = b ? 1 : -1;
			}
			return b;
		} catch (SecurityException e) {
			mBounded = -1;
			return false;
		}
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}
	
	@Override
	public ExplorerEntry create(String path) throws IOException {
		waitToServiceBinded();
		try {
			if (mEntryService != null) {
				SkyDriveEntry entry = mEntryService.create(path, mError);
				// The service's error code is checked before the null entry, so a service-reported
				// failure carries its own code and the path.
				if (mError.code != 0) {
					throw new RemoteServiceException(mError, path);
				}
				if (entry != null) {
					return entry;
				} else {
					throw new RemoteServiceException("Can't create new item", Integer.MAX_VALUE);
				}
			} else {
				throw new IOException("service not ready");
			}
		} catch (RemoteException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public ExplorerEntry isExist(String filePath) {
		// Every Throwable is caught, so a null result can mean either "not found" or "lookup
		// failed".
		try {
			waitToServiceBinded();
			if (mEntryService != null) {
				return mEntryService.isExist(filePath, mError);
			}
		} catch (Throwable e) {
		}
		return null;
	}

	@Override
	public ExplorerEntry isExist(String parentpath, String fileName) {
		// Joins with a single slash: "/docs" and "a.txt" give "/docs/a.txt", while a parent ending
		// in "/" gives a double slash.
		return isExist(parentpath + "/" + fileName);
	}

	@Override
	public boolean accept(ProtocolType type) {
		return false;
	}
	
	public abstract ProtocolType getProtocolType();

	protected Intent getServiceIntent() {
		// The action is fixed, and the MIME type taken from Const.TYPES for the protocol selects
		// which service handles the intent.
		return new Intent("com.mivavan.remote.BIND_SERVICE").setType(Const.TYPES.get(getProtocolType()));
	}
	
	@Override
	public void requestAuthentication(Context context, String filePath){
		context.startActivity(new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION").setType(Const.TYPES.get(getProtocolType())));
	}
}
