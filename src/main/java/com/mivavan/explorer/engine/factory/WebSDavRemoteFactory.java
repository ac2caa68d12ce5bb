/*
 * Mirrors the plain-HTTP WebDAV factory for HTTPS. It reports the protocol, the serving package
 * and the allowed copy directions, and routes existence checks through a path query.
 */
package com.mivavan.explorer.engine.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

public class WebSDavRemoteFactory extends RemoteFactory {
	public WebSDavRemoteFactory(Context context) {
		setContext(context);
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.HTTPS;
	}

	@Override
	public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
		ProtocolType typeSrc = src.getProtocolType();
		ProtocolType typeDest = dest.getProtocolType();

		// Only HTTPS to or from local FILE qualifies; HTTPS to HTTPS, or to plain HTTP, returns
		// false.
		return (typeSrc == ProtocolType.HTTPS && typeDest == ProtocolType.FILE) || (typeSrc == ProtocolType.FILE
				&& typeDest == ProtocolType.HTTPS);
	}

	@Override
	public String getServicePackage() {
		// The same package string as the plain-HTTP WebDAV factory, so both factories name one
		// service package.
		return "com.mivavan.remote.webdav";
	}

	@Override
	public ExplorerEntry isExist(String parentpath, String fileName) {
		return super.isExist(FtpRemoteFactory.getPathQuery(parentpath, fileName));
	}
}
