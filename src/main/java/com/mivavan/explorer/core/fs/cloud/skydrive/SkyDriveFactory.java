/*
 * Creates the SkyDrive playable, copying thread and entry for paths of this protocol. Playables
 * and entries get their auth helper from SkyDriveConnection, keyed by what PathHelper.getPassword
 * extracts from the path's authentication info. That helper is null when no token is stored for
 * the key.
 */
package com.mivavan.explorer.core.fs.cloud.skydrive;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.FactoryImpl;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.PathHelper;

import java.io.IOException;

public class SkyDriveFactory extends FactoryImpl {

	@Override
	public ProtocolType getProtocol() {
		return ProtocolType.SKYDRIVE;
	}

	@Override
	public Playable createPlayable(Context context, String path, String fileName,
			String mimeType) {
		SkyDrivePlayable playable = new SkyDrivePlayable(path, fileName, mimeType);
		// The playable is built here without an entry, so its helper and item id are set on its
		// fields after construction.
		SkyDriveAuthenHelper authen = SkyDriveConnection.getInstance(context).getAuthen(PathHelper.getPassword(PathHelper.getAuthenInfo(path)));
		String skyDriveId = SkyDriveEntry.getId(path);
		playable.mAuthen = authen;
		playable.mSkyDriveId = skyDriveId;
		
		return playable;
	}
	
	@Override
	public CopyingThread createThread(Context controller) {
		return new SkyDriveThread(controller);
	}

	@Override
	public ExplorerEntry createEntry(Context context, String authenInfo, String path,
			String password) throws IOException {
		// Only authenInfo is read; the path and password parameters are not used.
		SkyDriveAuthenHelper authen = SkyDriveConnection.getInstance(context).getAuthen(PathHelper.getPassword(PathHelper.getAuthenInfo(authenInfo)));
		return new SkyDriveEntry(authen, authenInfo);
	}

}
