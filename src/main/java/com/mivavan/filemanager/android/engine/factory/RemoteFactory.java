/*
 * Base for remote file systems backed by plugins. It binds to an external EntryService found by a
 * shared intent action plus a MIME type per protocol, then turns paths into RemoteEntry objects
 * through that service. bindService must be called first. create and isExist then wait up to about
 * four seconds for the asynchronous connection before they use mEntryService. Connection state is
 * copied into the EntryServiceWrapper for the protocol, and every returned entry is given that
 * wrapper.
 */
package com.mivavan.filemanager.android.engine.factory;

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
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.extension.ExtensionManager;
import com.mivavan.remote.EntryService;
import com.mivavan.remote.EntryServiceWrapper;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public abstract class RemoteFactory implements AbstractFactory {


    Context mContext = null;

    protected EntryService mEntryService;

    /**
     * Set only by the connection callbacks. It is volatile because the spin loop in
     * waitToServiceBinded reads it.
     */
    protected volatile boolean mConnected = false;

    protected static final int BOUND_INIT = 0; //not bound yet
    protected static final int BOUND_BOUNDED = 1; //bounded
    protected static final int BOUND_UNBOUNDED = -1;//binding failed or not possible

    /**
     * Records the result of the bind request, not of the connection. BOUND_BOUNDED means
     * bindService returned true, even if onServiceConnected has not fired yet.
     */
    protected volatile int mBounded = BOUND_INIT;
    private ServiceConnection mConnection;
    private String TAG = "RemoteFactory";
    /**
     * A single error holder filled by each service call. create and isExist read its code after
     * the call, so it is shared by all calls on this factory.
     */
    private RemoteError mError;
    /**
     * Initialised before any subclass constructor body runs. Overrides of getProtocolType must
     * therefore return a constant and not rely on subclass fields.
     */
    protected EntryServiceWrapper wrapper = EntryServiceWrapper.getInstance(getProtocolType());

    public RemoteFactory() {
        wrapper.setConnected(mConnected);
        mError = new RemoteError();
    }

    private volatile boolean waiting = true;
    /**
     * Blocks the caller with a spin loop. The loop ends when the service connects, when binding is
     * marked BOUND_UNBOUNDED, or when a helper thread clears waiting after 4000 ms. If the service
     * is already connected it returns at once.
     */
    protected void waitToServiceBinded(){
        //If service binded is doing in previous steps, so wait to that process completed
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
        while (waiting && !mConnected && mBounded != BOUND_UNBOUNDED) {
        }
    }

    @Override
    public boolean bindService(String addressbar) {
        boolean rs = false;
        try {
            Log.e(TAG, "bindService");
            // Does nothing when already connected or when an earlier bind request succeeded, and
            // returns false in that case.
            if (!mConnected && mBounded != BOUND_BOUNDED) {

                // Marking an incompatible plugin BOUND_UNBOUNDED makes the wait loop exit at once,
                // so create reports the incompatibility.
                if(!ExtensionManager.isExtensionCompatible(mContext, getProtocolType())){
                    mBounded = BOUND_UNBOUNDED;
                    return false;
                }

                // Drops any earlier connection first. If that connection is no longer registered,
                // unbindService throws IllegalArgumentException, which is ignored.
                if (mConnection != null) {
                    try {
                        mContext.unbindService(mConnection);
                    } catch (IllegalArgumentException e) {
                    }
                    mConnection = null;
                }

                mConnection = new ServiceConnection() {

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Resetting to BOUND_INIT lets a later bindService call bind again.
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
                // Binding is asynchronous: true only means the request was accepted. mEntryService
                // is set later in onServiceConnected.
                rs = mContext.bindService(getServiceIntent(), mConnection, Context.BIND_AUTO_CREATE);


                if (!rs) {
                    mBounded = BOUND_UNBOUNDED;
                }else{
                    mBounded = BOUND_BOUNDED;
                }
            }
        } catch (SecurityException e) {
            rs = false;
            mBounded = BOUND_UNBOUNDED;
        }
        return rs;
    }

    public abstract ProtocolType getProtocolType();

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public ExplorerEntry create(String filePath) throws IOException {
        waitToServiceBinded();

        // After the wait, BOUND_UNBOUNDED splits three ways. An installed but incompatible plugin
        // gives an IOException with a localized message. An installed, compatible plugin gives
        // code 2. A plugin that is not installed gives code 1.
        if (mBounded == BOUND_UNBOUNDED) {
            if (MiscUtils.existPackage(mContext, getServicePackage())){
                if(!ExtensionManager.isExtensionCompatible(mContext, getProtocolType())){
                    throw new IOException(mContext.getString(R.string.plugin_incompatible));
                }else{
                    throw new RemoteServiceException(2, filePath);
                }
            }

            // plugin package is not installed
            throw new RemoteServiceException(1, filePath);
        }

        try {
            // Reached when the bind request succeeded but the connection did not arrive within the
            // wait, or was lost.
            if (mEntryService == null) {
                throw new RemoteServiceException(4, filePath);
            }

            RemoteEntry entry = mEntryService.create(filePath, mError);

            // Example: the service returns null and leaves code 0. The code is then set to
            // Integer.MAX_VALUE, so the thrown exception never carries 0.
            if (entry == null || mError.code != 0) {
                if (entry == null && mError.code == 0) {
                    mError.code = Integer.MAX_VALUE;
                }
                throw new RemoteServiceException(mError, filePath);
            }

            // Gives the entry the same wrapper that this factory updates on connect and
            // disconnect.
            entry.setEntryServiceWrapper(wrapper);
            return entry;
        } catch (RemoteException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Unlike create, every failure gives null: no service, a null entry, a nonzero error code, or
     * a RemoteException.
     */
    @Override
    public ExplorerEntry isExist(String filePath) {
        waitToServiceBinded();
        try {
            if (mEntryService != null) {
                RemoteEntry entry = mEntryService.isExist(filePath, mError);

                if (entry == null) return null;
                else if (mError.code == 0) {
                    entry.setEntryServiceWrapper(wrapper);
                    return entry;
                }
            }
        } catch (RemoteException e) {
        }
        return null;
    }

    @Override
    public boolean accept(ProtocolType type) {
        return type == getProtocolType();
    }

    protected Intent getServiceIntent() {
        // The action is shared by every protocol. The MIME type from Const.TYPES selects which
        // plugin's service answers.
        return new Intent("com.mivavan.remote.BIND_SERVICE").setType(Const.TYPES.get(getProtocolType()));
    }

    @Override
    public void requestAuthentication(Context context, String filePath) {
        // filePath is ignored, and only the protocol's type chooses the authentication screen.
        context.startActivity(new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION").setType(Const.TYPES.get(getProtocolType())));
    }

    @Override
    public abstract String getServicePackage();
}
