/*
 * Binds an Android service for the protocol the subclass names and forwards entry creation and
 * lookup to it through the BoxEntryService interface. setContext must run before bindService,
 * which uses mContext to start the binding. The binding's callbacks later publish the connection
 * state and service interface, both to the fields here and to the EntryServiceWrapper for this
 * protocol. create and isExist first call waitToServiceBinded, which spins for up to four seconds
 * until the connection arrives or binding has failed.
 */
package com.mivavan.remote.cloud.box;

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

/**
 * Subclasses supply only getProtocolType, which picks the wrapper, the service intent's MIME type
 * and the authentication intent's MIME type.
 */
public abstract class BoxFactoryAbs implements AbstractFactory {
    protected Context mContext = null;
    /**
     * Written by the binder callbacks and read by the spinning wait, hence volatile.
     */
    protected volatile boolean mConnected = false;
    protected volatile BoxEntryService mEntryService;
    /**
     * Binding state: 0 not attempted or disconnected, 1 bindService accepted, -1 bindService
     * refused or threw SecurityException.
     */
    protected volatile int mBounded = 0;
    protected EntryServiceWrapper wrapper;
    /**
     * One error holder reused by every remote create and isExist call; the remote side reports
     * failures through its code and message.
     */
    private RemoteError mError;
    /**
     * Kept so a later bindService can unbind the previous connection before binding again.
     */
    private ServiceConnection mConnection;

    public BoxFactoryAbs() {
        // getProtocolType is called from the constructor, so the wrapper is obtained for the
        // subclass's protocol and starts out marked disconnected.
        wrapper = EntryServiceWrapper.getInstance(getProtocolType());
        wrapper.setConnected(mConnected);
        mError = new RemoteError();
    }

    /**
     * Cleared by the timer thread after four seconds; volatile so the spinning loop sees the
     * change.
     */
    private volatile boolean waiting;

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
        // Spins until one of three things happens: the timer clears waiting, onServiceConnected
        // sets mConnected, or bindService has recorded -1. For example, after a refused bind it
        // returns at once, while with mBounded still 0 and no connection it spins the full four
        // seconds.
        while (waiting && !mConnected && mBounded != -1) {
            //do nothing
        }

    }


    @Override
    public boolean bindService(String path) {
        boolean bindService = false;
        try {

            // Binding is skipped while a connection is live, and the method then returns false.
            if (!mConnected) {
                if (mConnection != null) {
                    mContext.unbindService(mConnection);
                    mConnection = null;
                }
                bindService = mContext.bindService(getServiceIntent(),
                        mConnection = new ServiceConnection() {

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                                mBounded = 0;
                                mConnected = false;
                                mEntryService = null;
                                wrapper.setConnected(mConnected);
                            }

                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                // Converts the raw binder into the remote interface and publishes
                                // it to the wrapper, so entries that go through the wrapper can
                                // reach the service.
                                mEntryService = BoxEntryService.Stub.asInterface(service);
                                mConnected = true;
                                wrapper.setConnected(mConnected);
                                wrapper.setEntryService(mEntryService);
                            }
                        },
                        Context.BIND_AUTO_CREATE
                );
                // A refused bind is recorded as -1, so a waiter stops spinning immediately.
                mBounded = bindService ? 1 : -1;
                if (!bindService) {
                    mContext.unbindService(mConnection);
                    mConnection = null;
                }
            }
        } catch (SecurityException e) {
            // If the system rejects the bind with a SecurityException, the same -1 state as a
            // refused bind is recorded.
            mConnection = null;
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
        // Blocks the caller for up to four seconds if the service is not yet connected.
        waitToServiceBinded();
        try {
            if (mEntryService != null) {
                BoxEntry result = mEntryService.create(path, mError);
                // A non-zero error code from the remote side becomes a RemoteServiceException that
                // carries the path; a null result without an error code is reported with code
                // Integer.MAX_VALUE.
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
            // Binder transport failures surface to callers as a plain IOException with the same
            // message.
            throw new IOException(e.getMessage());
        }
    }


    @Override
    public ExplorerEntry isExist(String filePath) {
        waitToServiceBinded();
        try {
            if (mEntryService != null) {
                // The error holder is not checked here; any failure, whether a null service or a
                // thrown exception, ends in a null result.
                BoxEntry result = mEntryService.isExist(filePath, mError);
                return result;
            } else
                return null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Joins the two parts with a slash, for example "/docs" and "a.txt" become "/docs/a.txt".
     */
    @Override    public ExplorerEntry isExist(String parentpath, String fileName) {
        return isExist(parentpath + "/" + fileName);
    }



    protected Intent getServiceIntent() {
        // The MIME type from Const.TYPES for this protocol selects which service answers the bind
        // action.
        return new Intent("com.mivavan.remote.BIND_SERVICE").setType(Const.TYPES.get(getProtocolType()));
    }

    @Override
    public void requestAuthentication(Context c, String path) {
        Intent authAct = new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION").setType(Const.TYPES.get(getProtocolType()));
        // Started from the caller's context c, not from mContext.
        c.startActivity(authAct);
    }

    public abstract ProtocolType getProtocolType();
}
