/*
 * Builds YANDEX-protocol entries: createEntry turns the credentials in a path into a WebDAV root
 * entry, createThread supplies a DavThread for copying, and createPlayable returns null, so no
 * playback is offered.
 */
package com.mivavan.explorer.core.fs.remote.dav;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.FactoryImpl;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.PathHelper;

public class YandexFactory extends FactoryImpl {

	@Override
	public ProtocolType getProtocol() {
		return ProtocolType.YANDEX;
	}

	@Override
	public ExplorerEntry createEntry(Context context, String path, String param1, String param2) {
		// Only the credentials part of the path is used; the returned entry is always the root,
		// whatever else the path names.
		String authen = PathHelper.getAuthenInfo(path);
		int index = authen.indexOf(':');
		if (index == -1)
			throw new RuntimeException("Invalid path");
		
		YandexFileEntry entry = YandexFileEntry.createRoot();
		// Splits at the first colon, so "u:p:q" gives user "u" and password "p:q"; the ++index
		// skips the colon itself.
		entry.mSardine = new Sardine(authen.substring(0, index), authen.substring(++index));
		return entry;
	}

	@Override
	public CopyingThread createThread(Context context) {
		return new DavThread(context);
	}
	
	@Override
	public Playable createPlayable(Context context, String path, String param1, String param2) {
		return null;
	}

}
