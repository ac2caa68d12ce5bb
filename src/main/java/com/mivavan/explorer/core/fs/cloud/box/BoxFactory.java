/*
 * Connects the Box classes to the explorer's factory scheme. Paths become BoxEntry objects whose
 * token holder is parsed from the same path, playables come from path, name and MIME type, and
 * copy jobs run on a BoxThread. The factory reports ProtocolType.BOX.
 */
package com.mivavan.explorer.core.fs.cloud.box;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.FactoryImpl;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.playable.Playable;

import java.io.IOException;

public class BoxFactory extends FactoryImpl{

	/**
	 * The token holder is built before the entry, so a path whose authentication info has no colon
	 * throws before any remote call.
	 */
	@Override
	public ExplorerEntry createEntry(Context context, String path, String packageName, String className) throws IOException {
		return new BoxEntry(path, new BoxAuthenTokenHolder(path));
	}

	@Override
	public Playable createPlayable(Context context, String path, String name, String mimetype) {
		return new BoxPlayable(path, name, mimetype);
	}

	@Override
	public CopyingThread createThread(Context context) {
		return new BoxThread(context);
	}

	@Override
	public ProtocolType getProtocol() {
		return ProtocolType.BOX;
	}

}
