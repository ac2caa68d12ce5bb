/*
 * Supplies the SMB versions of the objects the explorer asks a protocol factory for: an entry for
 * a path, a copying thread and a playable, all tagged ProtocolType.SMB.
 */
package com.mivavan.explorer.core.fs.remote.smb;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.FactoryImpl;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.playable.Playable;

public class SmbFactory extends FactoryImpl {
	@Override
	public ExplorerEntry createEntry(Context context , String path, String username, String password) throws ExplorerException {
		// Only the path reaches the entry; the username and password passed in are not used here.
		return new SambaFileEntry(path);
	}
	@Override
	public CopyingThread createThread(Context context) {
		return new SmbThread(context);
	}
	@Override
	public ProtocolType getProtocol() {
		return ProtocolType.SMB;
	}
	@Override
	public Playable createPlayable(Context context, String path, String username, String password) {
		return new SambaPlayable(path, username, password);
	}
}
