/*
 * Base for factories whose entries come from a separate plugin app through a bound service.
 * bindService connects to the plugin, and the connection callbacks store the service proxy and
 * copy the connected flag into a per-protocol EntryServiceWrapper that returned entries keep.
 * create and isExist first busy-wait until the service connects, binding is known to have failed,
 * or about four seconds pass, and then call the service with a shared RemoteError whose code they
 * read. If bindService was not called first, create waits the full timeout and then fails with
 * code 4.
 */
package com.mivavan.explorer.engine.factory;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.mivavan.explorer.engine.extension.ExtensionManager;
import com.mivavan.explorer.utils.AppUtils;
import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.EntryService;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public abstract class RemoteFactory implements AbstractFactory {

    /**
     * Bind states: INIT before any attempt or after a disconnect, BOUNDED after bindService's
     * request was accepted, and UNBOUNDED when the plugin is incompatible or the bind was refused.
     */
    protected static final int BOUND_INIT = 0;
    protected static final int BOUND_BOUNDED = 1;
    protected static final int BOUND_UNBOUNDED = -1;

    Context mContext = null;
	protected EntryService mEntryService;
    protected volatile boolean mConnected = false;
	protected volatile int mBounded = BOUND_INIT;

    protected EntryServiceWrapper wrapper;
	/**
	 * This single error object is passed to every service call and its code is read afterwards.
	 */
	private RemoteError mError;
	private ServiceConnection mConnection;
	public RemoteFactory(){
		// getProtocolType is the subclass override, called before the subclass constructor body
		// runs. The subclasses shown return constants, so the call works here.
		wrapper = EntryServiceWrapper.getInstance(getProtocolType());
		wrapper.setConnected(mConnected);
		mError = new RemoteError();
	}
	
	/**
	 * A helper thread clears this flag after 4000 ms, which ends the wait loop.
	 */
	private volatile boolean waiting = true;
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
        while (waiting && !mConnected && mBounded != BOUND_UNBOUNDED);
	}
	
	@Override
	public boolean bindService(String path) {
        boolean flag = false;
        try {
            // When the service is already connected, the method does nothing and returns false.
            if (!mConnected) {
                if (!ExtensionManager.isExtensionCompatible(mContext, getProtocolType())) {
                    // Marking the factory UNBOUNDED lets create report a missing or outdated
                    // plugin instead of waiting.
                    mBounded = BOUND_UNBOUNDED;
                    flag = false;
                } else {
                    // The previous connection is dropped before binding again, so only the newest
                    // connection object stays registered.
                    if (mConnection != null) {
                        mContext.unbindService(mConnection);
                    }
                    mConnection = new ServiceConnection() {

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            // Resetting to INIT means a later create waits for the timeout and
                            // fails with code 4, instead of checking the plugin.
                            mBounded = BOUND_INIT;
                            mConnected = false;
                            mEntryService = null;
                            wrapper.setConnected(mConnected);
                        }

                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            mEntryService = EntryService.Stub.asInterface(service);
                            mConnected = true;
                            wrapper.setConnected(mConnected);
                            wrapper.setEntryService(mEntryService);
                        }
                    };
                    flag = mContext.bindService(getServiceIntent(), mConnection, Context.BIND_AUTO_CREATE);
                    // BOUNDED only means the bind request was accepted; mConnected becomes true
                    // later, in onServiceConnected.
                    mBounded = flag ? BOUND_BOUNDED : BOUND_UNBOUNDED;
                }
            }
        } catch (SecurityException e) {
            flag = false;
            mBounded = BOUND_UNBOUNDED;
        }
        return flag;
    }

	@Override
	public void setContext(Context context) {
		this.mContext = context;
	}

	@Override
	public ExplorerEntry create(String path) throws IOException {
		waitToServiceBinded();
		
		// Error codes: 1 when the plugin package is absent, 6 when its version is below the
		// minimum, and 2 when it is present and compatible but binding still failed.
		if (mBounded == BOUND_UNBOUNDED) {
            if (!AppUtils.existPackage(mContext, getServicePackage())){
                throw new RemoteServiceException(1, path);
            }else if(!ExtensionManager.isExtensionCompatible(mContext, getProtocolType())){
                throw new RemoteServiceException(6, path);
            }
            throw new RemoteServiceException(2, path);
		}
		try {
			// Code 4 covers a bind still pending after the wait, or a service that has
			// disconnected.
			if (mEntryService == null)
                throw new RemoteServiceException(4, path);
			RemoteEntry remoteFile = this.mEntryService.create(path, mError);
			if (remoteFile == null || mError.code != 0){
                // Integer.MAX_VALUE marks a null entry returned with no error code set.
                if(remoteFile == null && mError.code == 0)
                    mError.code = Integer.MAX_VALUE;// no entry returned, yet no error code was set
				throw new RemoteServiceException(mError, path);
			}
            // Entries keep the shared wrapper, so later operations on them reach the same service
            // connection.
            remoteFile.setEntryServiceWrapper(wrapper);
			return remoteFile;
		} catch (RemoteException e) {
			// Binder failures are rethrown as an IOException that carries only the message.
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public ExplorerEntry isExist(String filePath) {
        // Returns null rather than throwing when no service is connected, when the service reports
        // an error, or when the remote call fails.
        waitToServiceBinded();

		try {
			if (mEntryService != null) {
                RemoteEntry entry = mEntryService.isExist(filePath, mError);
				if (entry!=null && mError.code == 0) {
                    entry.setEntryServiceWrapper(wrapper);
                    return entry;

                }
			}
		} catch (RemoteException e) {
		}
		return null;
	}
	
	@Override
	public ExplorerEntry isExist(String parentpath, String fileName) {
		// Joins the parts with '/'; the FTP-family subclasses override this method to keep their
		// query strings.
		String filePath = parentpath + "/" + fileName; //$NON-NLS-1$
		return isExist(filePath);
	}

	@Override
	public boolean accept(ProtocolType pathType) {
		return pathType == getProtocolType();
	}
	
	public abstract ProtocolType getProtocolType();

    protected Intent getServiceIntent() {
        // The MIME type taken from Const.TYPES selects the plugin service for this protocol.
        return new Intent("com.mivavan.remote.BIND_SERVICE").setType(Const.TYPES.get(getProtocolType()));//$NON-NLS-1$
    }
    @Override
	public abstract String getServicePackage();
    @Override
    public void requestAuthentication(Context context, String filePath){
        context.startActivity(new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION").setType(Const.TYPES.get(getProtocolType())));//$NON-NLS-1$
    }
}
