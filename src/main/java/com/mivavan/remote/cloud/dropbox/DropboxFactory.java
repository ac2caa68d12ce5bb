/*
 * Binds to a remote Dropbox entry service and forwards entry creation and lookup to it.
 * bindService installs one ServiceConnection whose callbacks update mConnected, mEntryService and
 * the shared EntryServiceWrapper for this protocol. create and isExist first spin in
 * waitToServiceBinded until the connection arrives, the bind fails or the timer ends. Errors
 * reported by the service land in the shared mError object. A context must be set through
 * setContext before bindService, since binding goes through mContext.
 */
package com.mivavan.remote.cloud.dropbox;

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

public abstract class DropboxFactory implements AbstractFactory {

    private String TAG = DropboxFactory.class.getSimpleName();

	protected DropboxEntryService mEntryService;
	Context mContext = null;

	/**
	 * Volatile so the spinning wait loop sees the update made on the callback thread.
	 */
	protected volatile boolean mConnected = false;

	/**
	 * Runs during construction, before any subclass constructor body, so getProtocolType is called
	 * before subclass state is set.
	 */
	protected EntryServiceWrapper wrapper = EntryServiceWrapper.getInstance(getProtocolType());

	private RemoteError mError;

	/**
	 * Bind state: 0 before any attempt or after disconnect, 1 when bindService returned true, -1
	 * when it returned false or threw SecurityException; -1 ends the wait loop early.
	 */
	protected volatile int mBounded = 0;

	private ServiceConnection mConnection;

	public DropboxFactory() {
		wrapper.setConnected(mConnected);
		mError = new RemoteError();
	}

	// Busy-waits until the service is connected, binding failed, or 4 seconds have passed.
	protected void waitToServiceBinded() {
        waiting = true;
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                waiting = false;
            }
        }).start();
        while (waiting && !mConnected && mBounded != -1) {
		}
	}

    /**
     * Cleared by the timer thread after 4000 ms, which ends the wait even if no connection ever
     * arrived.
     */
    private volatile boolean waiting = false;

    @Override
	public boolean bindService(String path) {
		boolean result = false;
		try {
			// When already connected, nothing is rebound and false is returned.
			if (!mConnected) {
				// One connection object is kept and reused, so repeated binds share the same
				// callbacks.
				if (mConnection == null) {
				mConnection = new ServiceConnection() {
							@Override
							public void onServiceDisconnected(ComponentName name) {
                                mBounded = 0;
								mConnected = false;
								mEntryService = null;
								wrapper.setConnected(mConnected);

                                Log.e(TAG, "onServiceDisconnected");
							}

							@Override
							public void onServiceConnected(ComponentName name,
									IBinder service) {
								mEntryService = DropboxEntryService.Stub
										.asInterface(service);
								mConnected = true;
								wrapper.setConnected(mConnected);
								wrapper.setEntryService(mEntryService);

                                Log.e(TAG, "onServiceConnected");
                            }
						};
				}
				// Returns at once; onServiceConnected is delivered later, so mConnected is still
				// false here.
				result = mContext.bindService(getServiceIntent(), mConnection,
						Context.BIND_AUTO_CREATE);

				mBounded = result ? 1 : -1;
			}
		} catch (SecurityException se) {
			mBounded = -1;
			result = false;
		}

		return result;
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

    public abstract ProtocolType getProtocolType();

    @Override
    public ExplorerEntry create(String path) throws IOException {
        waitToServiceBinded();
        try {
            if (mEntryService != null) {
                // The service writes its status into mError: with code 0 and an entry, the entry
                // is returned; with code 0 and null, a RemoteServiceException with code
                // Integer.MAX_VALUE is thrown.
                DropboxEntry entry = mEntryService.create(path, mError);

                if (mError.code != 0)
                    throw new RemoteServiceException(mError, path);

                if (entry == null)
                    throw new RemoteServiceException("Can't create new item", Integer.MAX_VALUE);

                return entry;
            }
        } catch (RemoteException re) {
            // Only the message of the RemoteException is kept.
            throw new IOException(re.getMessage());
        }
        // Reached when no service was bound by the end of the wait.
        throw new IOException("service not ready");
    }

    @Override
	public ExplorerEntry isExist(String filePath) {
		try {
			waitToServiceBinded();
			if (mEntryService != null) {
				// Any failure, including a missing service, yields null, so callers cannot tell a
				// failed lookup from a missing file.
				return mEntryService.isExist(filePath, mError);
			}
		} catch (Throwable e) {
		}
		return null;
	}

	@Override
	public boolean accept(ProtocolType type) {
		return false;
	}

	protected Intent getServiceIntent() {
		// Implicit intent resolved by this action together with the MIME type mapped from the
		// protocol.
		Intent service = new Intent("com.mivavan.remote.BIND_SERVICE")
				.setType(Const.TYPES.get(getProtocolType()));

		return service;
	}

	@Override
	public void requestAuthentication(Context context, String filePath) {
		Intent service = new Intent(
				"com.mivavan.remote.REQUEST_AUTHENTICATION")
				.setType(Const.TYPES.get(getProtocolType()));
		context.startActivity(service);
	};
}
