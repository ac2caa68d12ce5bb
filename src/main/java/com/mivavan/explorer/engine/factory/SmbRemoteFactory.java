/*
 * Ties SMB to the remote factory layer: it reports the protocol, names the serving package and
 * decides which copy directions it handles.
 */
package com.mivavan.explorer.engine.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

public class SmbRemoteFactory extends RemoteFactory {
	public SmbRemoteFactory(Context ctx) {
		setContext(ctx);
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.SMB;
	}

	@Override
	public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
		ProtocolType typeSrc = src.getProtocolType();
		ProtocolType typeDest = dest.getProtocolType();
		
		// Allowed pairs are SMB to SMB, SMB to FILE and FILE to SMB; a FILE to FILE copy returns
		// false here.
		return (typeSrc==typeDest && typeSrc==ProtocolType.SMB) 
				|| (typeSrc==ProtocolType.SMB && typeDest==ProtocolType.FILE) 
				|| (typeSrc==ProtocolType.FILE && typeDest==ProtocolType.SMB);
	}

	@Override
	public String getServicePackage() {
		return "com.mivavan.remote.smb";
	}

}
