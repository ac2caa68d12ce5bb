/*
 * Binds to the remote entry service for one protocol and builds or looks up entries through it.
 * bindService registers a ServiceConnection whose callbacks store the GoogleDataService stub and
 * push it, with the connection state, into the EntryServiceWrapper that entries read. setContext
 * must be called before bindService, because binding uses mContext. create and isExist first block
 * on waitToServiceBinded, so a lookup made right after binding can still see the service once it
 * connects.
 */
package com.mivavan.remote.cloud.googledata;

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

public abstract class GoogleDataFactoryAbs implements AbstractFactory {

    protected Context mContext = null;
    protected volatile boolean mConnected = false;
    /**
     * 1 after a successful bind request, -1 after a failed or refused one, and 0 after a
     * disconnect.
     */
    protected volatile int mBounded = 0;
    protected EntryServiceWrapper wrapper;
    private RemoteError mError;
    protected GoogleDataService mEntryService;
    private ServiceConnection mConnection;

    public GoogleDataFactoryAbs() {
        wrapper = EntryServiceWrapper.getInstance(getProtocolType());
        wrapper.setConnected(mConnected);
        mError = new RemoteError();
    }

    /**
     * Spins the calling thread until the service connects, binding is known to have failed, or a
     * helper thread clears waiting after about 4 seconds. On timeout the loop simply ends, and
     * callers then find mEntryService null.
     */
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
        while (waiting && !mConnected && mBounded != -1)
            ;
    }

    @Override
    public boolean bindService(String path) {
        boolean ret = false;
        try {
            // A new bind is attempted only while not connected. Any earlier connection is unbound
            // first, so only one ServiceConnection stays registered.
            if (!mConnected) {
                if (mConnection != null) {
                    mContext.unbindService(mConnection);
                    mConnection = null;
                }
                mConnection = new ServiceConnection() {

                            @Override
                            public void onServiceDisconnected(
                                    ComponentName name) {
                                mBounded = 0;
                                mConnected = false;
                                mEntryService = null;
                                // The wrapper has to be told as well, because entries check
                                // wrapper.isConnected() and not this field.
                                wrapper.setConnected(mConnected);
                            }

                            @Override
                            public void onServiceConnected(ComponentName name,
                                    IBinder service) {
                                mEntryService = GoogleDataService.Stub
                                        .asInterface(service);
                                mConnected = true;
                                wrapper.setConnected(mConnected);
                                // From here on, entries obtain this stub through the wrapper's
                                // getEntryService().
                                wrapper.setEntryService(mEntryService);
                            }
                        };
                ret = mContext.bindService(getServiceIntent(), mConnection,
                        Context.BIND_AUTO_CREATE);

                // A refused bind sets mBounded to -1, which lets waitToServiceBinded stop at once
                // instead of waiting out its timeout.
                mBounded = ret ? 1 : -1;
            }
        } catch (SecurityException se) {
            ret = false;
            mBounded = -1;
        }

        return ret;
    }

    private volatile boolean waiting;

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public ExplorerEntry create(String path) throws IOException {
        waitToServiceBinded();
        try {
            if (mEntryService != null) {
                GoogleDataEntry entry = mEntryService.create(path, mError);

                // Errors reported by the service are thrown with the requested path. A null entry
                // with no error code still fails, with Integer.MAX_VALUE.
                if (mError.code != 0) {
                    throw new RemoteServiceException(mError, path);
                }

                if (entry == null)
                    throw new RemoteServiceException("Can't create new item",
                            Integer.MAX_VALUE);

                return entry;
            } else {
                throw new IOException("service not ready");
            }
        } catch (RemoteException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public ExplorerEntry isExist(String filePath) {
        // Every failure, including a timeout with no service, is swallowed and reported as null,
        // the same result as an item that does not exist.
        try {
            waitToServiceBinded();
            if (mEntryService != null) {
                ExplorerEntry entry = mEntryService.isExist(filePath, mError);
                return entry;
            }
        } catch (Throwable e) {
        }

        return null;
    }

    @Override
    public ExplorerEntry isExist(String parentpath, String fileName) {
        // Joins the two parts with a single slash. For example, "/docs" and "a.txt" give
        // "/docs/a.txt".
        return isExist(parentpath + "/" + fileName);

    }

    @Override
    public boolean accept(ProtocolType type) {
        return false;
    }

    public abstract ProtocolType getProtocolType();

    protected Intent getServiceIntent() {
        // The service is found by this action plus the MIME type that Const.TYPES maps to the
        // protocol. requestAuthentication uses the same type for its activity intent.
        return new Intent("com.mivavan.remote.BIND_SERVICE")
                .setType(Const.TYPES.get(getProtocolType()));
    }

    @Override
    public void requestAuthentication(Context context, String filePath) {
        context.startActivity(new Intent(
                "com.mivavan.remote.REQUEST_AUTHENTICATION")
                .setType(Const.TYPES.get(getProtocolType())));
    }
}
