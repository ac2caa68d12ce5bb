/*
 * Wraps another Playable for the player. Name, path, protocol, stream and detail lookups are
 * delegated to the wrapped one, and the wrapper adds mutable playback state and a duration. The
 * super constructor receives the base's path, name and mime type, but the overridden getters read
 * from the base on each call.
 */
package com.mivavan.explorer.ui.view.music.model;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.playable.SongDetail;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.ui.view.music.MusicConst.PlaybackState;

import java.io.IOException;
import java.io.InputStream;

public class PlayingPlayable extends Playable {

    private final Playable mBasePlayable;

    /**
     * STOPPED until the player calls setState.
     */
    private PlaybackState mState = PlaybackState.STOPPED;

    /**
     * 0 until setDuration is called.
     */
    private int mDuration = 0;

    public PlayingPlayable(Playable basePlayable) {
        super(basePlayable.getPath(), basePlayable.getName(), basePlayable.getMimetype());
        this.mBasePlayable = basePlayable;
    }

    public int getDuration() {
        return mDuration;
    }

    @Override
    protected SongDetail getInfos(Context context) {
        return null;
    }

    @Override
    public void getInfosAsync(Context context, SimpleTaskCallback<SongDetail> callback) {
        mBasePlayable.getInfosAsync(context, callback);
    }

    @Override
    public String getName() {
        return mBasePlayable.getName();
    }

    @Override
    public String getPath() {
        return mBasePlayable.getPath();
    }

    @Override
    public ProtocolType getProtocol() {
        return mBasePlayable.getProtocol();
    }

    public PlaybackState getState() {
        return mState;
    }

    @Override
    public InputStream getStream(Context context) throws IOException {
        return mBasePlayable.getStream(context);
    }

    @Override
    public String getStreamablePath(Context context) throws IOException {
        return mBasePlayable.getStreamablePath(context);
    }

    @Override
    public void getStreamablePathAsync(Context context, SimpleTaskCallback<String> callback) {
        mBasePlayable.getStreamablePathAsync(context, callback);
    }

    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setState(PlaybackState state) {
        this.mState = state;
    }
}
