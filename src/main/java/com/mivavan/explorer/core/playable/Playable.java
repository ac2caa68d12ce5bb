/*
 * Base for media items that can be streamed or have their metadata read; subclasses supply the
 * stream, protocol, streamable path and metadata loader. getInfosAsync caches the loaded
 * SongDetail in mInfos. It uses the mGettingInfo flag, set through claimLoading and cleared under
 * the same monitor, so only one background load runs per item at a time. Equality and parcelling
 * both rest on the protocol and path.
 */
package com.mivavan.explorer.core.playable;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

import java.io.IOException;
import java.io.InputStream;

/**
 * A media item that can play, stream, browse meta-data
 */
public abstract class Playable implements Parcelable {
    public static Parcelable.Creator CREATOR;
    protected final String mPath;
    protected final String mMimeType;
    protected final String mName;
    protected SongDetail mInfos;
    /**
     * True while a background task is loading metadata; within this class it is read and written
     * only while holding this object's monitor.
     */
    protected Boolean mGettingInfo = false;

    protected Playable(String path, String name, String mimeType) {
        mPath = path;
        mName = name;
        mMimeType = mimeType;
    }


    protected abstract SongDetail getInfos(Context context) throws IOException;

    /**
     * Tests and sets the flag in one step, returning false if another load already holds it.
     */
    private synchronized boolean claimLoading() {
        if (mGettingInfo) {
            return false;
        }
        mGettingInfo = true;
        return true;
    }

    public void getInfosAsync(final Context context, TaskCallBack.SimpleTaskCallback<SongDetail> callback) {
        // A cached result is delivered straight away on the calling thread, without starting a
        // task.
        if (mInfos != null) {
            callback.onSuccess(mInfos);
        } else {
            new BaseTask.SimpleTask<Void, SongDetail>(context) {
                @Override
                protected SongDetail doInBackground(Void... params) {
                    try {
                        // Waits in 50 ms steps until no other load is running, then checks mInfos
                        // again, because the previous holder may already have filled it.
                        while (!claimLoading()) {
                            MiscUtils.trySleep(50);
                        }
                        try {
                            if (mInfos == null) {
                                mInfos = getInfos(getContext());
                            }
                        } finally {
                            synchronized (Playable.this) {
                                mGettingInfo = false;
                            }
                        }
                        return mInfos;
                    } catch (IOException e) {
                        // An IOException is reported through fail, and the task returns null.
                        fail(e);
                    }
                    return null;
                }
            }.setCallback(callback).execute();
        }
    }

    public abstract InputStream getStream(final Context context) throws IOException;

    public abstract ProtocolType getProtocol();

    public abstract String getStreamablePath(Context context) throws IOException;

    /**
     * Resolves the streamable path off the calling thread; an IOException goes to fail and null is
     * returned.
     */
    public void getStreamablePathAsync(final Context context, TaskCallBack.SimpleTaskCallback<String> callback) {
        new BaseTask.SimpleTask<Void, String>(context) {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return getStreamablePath(getContext());
                } catch (IOException e) {
                    fail(e);
                }
                return null;
            }
        }.setCallback(callback).executeOnExecutor();
    }

    /**
     * Default for an unknown length; subclasses may override it.
     */
    public int getLength() {
        return -1;
    }

    public String getMimetype() {
        return mMimeType;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Playable) {
            // Two items are equal only when both protocol and path match, so the same path over
            // two protocols counts as two items.
            return getProtocol() == ((Playable) o).getProtocol() && getPath().equals(((Playable) o).getPath());
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes protocol type, path, name and MIME type in that order; whatever reads the parcel
        // back must read them in the same order.
        dest.writeInt(getProtocol().getType());
        dest.writeString(mPath);
        dest.writeString(mName);
        dest.writeString(mMimeType);
    }


}
