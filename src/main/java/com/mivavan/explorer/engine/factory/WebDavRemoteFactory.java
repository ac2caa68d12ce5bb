/*
 * Ties plain-HTTP WebDAV to the remote factory layer. It reports the protocol, the serving package
 * and the allowed copy directions, and routes existence checks through a path query.
 */
package com.mivavan.explorer.engine.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

public class WebDavRemoteFactory extends RemoteFactory {
	public WebDavRemoteFactory(Context context) {
		setContext(context);
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.HTTP;
	}

	@Override
	public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
		ProtocolType typeSrc = src.getProtocolType();
		ProtocolType typeDest = dest.getProtocolType();

		// Only transfers between HTTP and the local FILE protocol qualify; HTTP to HTTP returns
		// false.
		return (typeSrc == ProtocolType.HTTP && typeDest == ProtocolType.FILE) 
				|| (typeSrc == ProtocolType.FILE && typeDest == ProtocolType.HTTP);
	}

	@Override
	public String getServicePackage() {
		return "com.mivavan.remote.webdav";
	}

	@Override
	public ExplorerEntry isExist(String parentpath, String fileName) {
		// Combines both arguments through FtpRemoteFactory.getPathQuery and hands the result to
		// the one-argument isExist.
		return super.isExist(FtpRemoteFactory.getPathQuery(parentpath, fileName));
	}
}
