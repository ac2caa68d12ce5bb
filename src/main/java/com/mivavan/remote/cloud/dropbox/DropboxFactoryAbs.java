/*
 * Binds the Dropbox-style remote service for the protocol the subclass names and forwards entry
 * creation and lookup to it through DropboxEntryService. bindService uses mContext, so setContext
 * must run first. The binding callbacks publish the connection flag and service interface to this
 * object and to the EntryServiceWrapper for the protocol, which DropboxEntry reads. create and
 * isExist wait up to four seconds for the connection before calling the service. accept always
 * answers false.
 */
package com.mivavan.remote.cloud.dropbox;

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

public abstract class DropboxFactoryAbs implements AbstractFactory {
    protected Context mContext = null;
    protected volatile boolean mConnected = false;
    protected DropboxEntryService mEntryService;
    /**
     * Binding state: 0 before binding or after disconnect, 1 bind accepted, -1 bind refused or
     * blocked by SecurityException.
     */
    protected volatile int mBounded = 0;
    protected EntryServiceWrapper wrapper;
    private RemoteError mError;

    public DropboxFactoryAbs() {
        wrapper = EntryServiceWrapper.getInstance(getProtocolType());
        wrapper.setConnected(mConnected);
        mError = new RemoteError();
    }

    private volatile boolean waiting;

    /**
     * A timer thread clears waiting after 4000 ms, and the loop below spins until then, until
     * onServiceConnected sets mConnected, or until bindService has recorded -1.
     */
    protected void waitToServiceBinded() {
        waiting = true;
        //wait at most 4s to register or bind service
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
        while (waiting && !mConnected && mBounded != -1) {
            //do nothing
        }

    }


    @Override
    public boolean bindService(String path) {
        boolean bindService = false;
        try {

            // While already connected, no bind is attempted and false is returned.
            if (!mConnected) {
                // Each call that gets past the connected check registers a new anonymous
                // connection; no reference to it is kept in this class.
                bindService = mContext.bindService(getServiceIntent(),
                    new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
				    mBounded = 0;
				    mConnected = false;
				    mEntryService = null;
				    wrapper.setConnected(mConnected);
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
				    // The stub interface is stored here and handed to the wrapper, so entries can
				    // use it without holding this factory.
				    mEntryService = DropboxEntryService.Stub
					    .asInterface(service);
				    mConnected = true;
				    wrapper.setConnected(mConnected);
				    wrapper.setEntryService(mEntryService);
				}
			},
			Context.BIND_AUTO_CREATE
		);
        // A refused bind is recorded as -1, so waitToServiceBinded returns at once instead of
        // spinning four seconds.
        mBounded = bindService ? 1 : -1;
            }
        } catch (SecurityException e) {
    mBounded = -1;
     }
    return bindService;
    }
    @Override
    public void setContext(Context c) {
    this.mContext = c;
    }

    @Override
    public ExplorerEntry create(String path) throws IOException {
        // May block the calling thread for up to four seconds.
        waitToServiceBinded();
        try {
            if (mEntryService != null) {
                DropboxEntry result = mEntryService.create(path, mError);
                // A remote error code becomes a RemoteServiceException carrying the path; a null
                // result without an error code is reported with code Integer.MAX_VALUE.
                if (mError.code != 0) {
                    throw new RemoteServiceException(mError, path);
                } else {
                    if (result != null)
                        return result;
                    else
                        throw new RemoteServiceException(
                                "Can't create new item", Integer.MAX_VALUE);
                }
            } else
                throw new IOException("service not ready");
        } catch (RemoteException e) {
            // A RemoteException is rethrown as an IOException with the same message.
            throw new IOException(e.getMessage());
        }
        }


        @Override
        public ExplorerEntry isExist(String filePath) {
        try {
            waitToServiceBinded();
            if (mEntryService != null) {
                // The error holder is ignored here; only the returned entry matters.
                DropboxEntry result = mEntryService.isExist(filePath, mError);
                return result;
            }
            }
            catch (Throwable e) {
	        }

    // Reached when the service is absent or any Throwable was caught, so every failure reads as
    // "not found".
    return null;
 }

    @Override
    public boolean accept(ProtocolType type) {
        // This factory accepts no protocol type.
        return false;
    }

    @Override
    public ExplorerEntry isExist(String parentpath, String fileName) {
    // For example, "/docs" and "a.txt" are looked up as "/docs/a.txt".
    return isExist(parentpath + "/" + fileName);
    }



    protected Intent getServiceIntent() {
        // Const.TYPES maps this protocol to the MIME type that selects which service answers the
        // bind action.
        return new Intent("com.mivavan.remote.BIND_SERVICE").setType(Const.TYPES
                .get(getProtocolType()));
    }

    @Override
    public void requestAuthentication(Context c, String path) {
        Intent authAct = new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION")
                .setType(Const.TYPES.get(getProtocolType()));
        // Launched with the caller's context c, not with mContext.
        c.startActivity(authAct);
    }

    public abstract ProtocolType getProtocolType();

}
