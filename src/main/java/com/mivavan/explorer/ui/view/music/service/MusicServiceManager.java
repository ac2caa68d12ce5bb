/*
 * Process-wide holder of one binding to MusicService, tracked as UNCONNECTED, BINDING or
 * CONNECTED. doBindService starts binding on first use and collects listeners until the
 * ServiceConnection delivers the binder, then notifies them and drops them. Songs added before the
 * binding exists are queued and handed to the player with play once the service connects. The
 * application context is kept, so the singleton does not hold an activity.
 */
package com.mivavan.explorer.ui.view.music.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mivavan.explorer.ui.view.music.model.IBindingListener;

import java.util.ArrayList;
import java.util.List;

public class MusicServiceManager {

    private static MusicServiceManager instance;

    public static MusicServiceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MusicServiceManager.class) {
                instance = new MusicServiceManager(context);
            }
        }
        return instance;
    }

    private static final int UNCONNECTED = 0;

    private static final int CONNECTED = 1;

    private static final int BINDING = 2;

    private int mIsBound = UNCONNECTED;
    private MusicService.ServiceBinder mBinder = null;
    private Context mContext;
    private ArrayList<String> songQueue = new ArrayList<String>();

    public MusicServiceManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Returns true only when already connected, in which case the listener is called at once.
     * Otherwise the listener waits in mBinderListeners and false is returned. Only the UNCONNECTED
     * state starts bindService, so repeated calls while binding do not bind twice.
     */
    public boolean doBindService(IBindingListener lisenter) {
        switch (mIsBound) {
            case CONNECTED:
                if (lisenter != null) {
                    lisenter.onBound(mBinder);
                }
                return true;
            case BINDING:
                if (lisenter != null) {
                    mBinderListeners.add(lisenter);
                }
                break;
            case UNCONNECTED:
                mIsBound = BINDING;
                if (lisenter != null) {
                    mBinderListeners.add(lisenter);
                }
                mContext.bindService(new Intent(mContext, MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
                break;
        }
        return false;
    }

    public void doUnbindService() {

        // Only a completed binding is unbound; a call during BINDING leaves the pending bind in
        // place.
        if (isBound()) {
            mContext.unbindService(mConnection);
            mBinder = null;
            mIsBound = UNCONNECTED;
        }
    }

    /**
     * Listeners waiting for the binder; onServiceConnected calls each one and then clears the
     * list.
     */
    private ArrayList<IBindingListener> mBinderListeners = new ArrayList<IBindingListener>();

    public void removeServiceBinderListener(IBindingListener listener) {
        mBinderListeners.remove(listener);
    }

    public boolean isBound() {
        return mIsBound == CONNECTED;
    }

    /**
     * When not yet connected, the call starts binding and queues the paths. On connection they are
     * played, not just added, even if isPlayNow was false.
     */
    public void addSongList(Context context, List<String> songList, boolean isPlayNow) {
        if (doBindService(null)) {
            String[] result = songList.toArray(new String[songList.size()]);
            if (isPlayNow) {
                mBinder.getPlayer().play(result);
            } else {
                mBinder.getPlayer().add(result);
            }
        } else {
            songQueue.addAll(songList);
        }
    }

    /**
     * Same flow as addSongList, for a single path.
     */
    public void addSong(Context context, String song, boolean isPlayNow) {
        if (doBindService(null)) {
            if (isPlayNow) {
                mBinder.getPlayer().play(song);
            } else {
                mBinder.getPlayer().add(song);
            }
        } else {
            songQueue.add(song);
        }
    }

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBinder = (MusicService.ServiceBinder) service;
            mIsBound = CONNECTED;
            // Listeners are notified before the queued songs are played.
            for (IBindingListener listener : mBinderListeners) {
                listener.onBound(mBinder);
            }
            mBinderListeners.clear();
            if (!songQueue.isEmpty()) {
                mBinder.getPlayer().play(songQueue.toArray(new String[songQueue.size()]));
                songQueue.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Pending listeners and queued songs are left as they are; the next doBindService call
            // binds again from UNCONNECTED.
            mBinder = null;
            mIsBound = UNCONNECTED;
        }
    };
}
