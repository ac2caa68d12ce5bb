package com.mivavan.explorer.core.fs.factory;

import android.content.Context;

import com.mivavan.explorer.core.playable.Playable;

/**
 * Base of the protocol factories registered in {@link MasterFactory}. A protocol with no player
 * support keeps the null playable.
 */
public abstract class FactoryImpl implements ExplorerFactory {
    @Override
    public Playable createPlayable(Context context, String path, String name, String mimeType) {
        return null;
    }
}
