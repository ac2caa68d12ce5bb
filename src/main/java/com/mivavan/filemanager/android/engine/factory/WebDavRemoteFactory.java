/*
 * Specialises RemoteFactory for WebDAV, which is identified by the HTTP protocol type. The base
 * class handles binding and entry creation.
 */
package com.mivavan.filemanager.android.engine.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

public class WebDavRemoteFactory extends RemoteFactory{

	public WebDavRemoteFactory(Context context) {
		setContext(context);
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.HTTP;
	}

    @Override
    public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
        ProtocolType sp = src.getProtocolType();
        ProtocolType dp = dest.getProtocolType();
        // Only HTTP to FILE and FILE to HTTP return true. HTTP to HTTP is refused.
        return (sp == ProtocolType.HTTP && dp == ProtocolType.FILE) || (sp == ProtocolType.FILE && dp == ProtocolType.HTTP);
    }

    @Override
    public String getServicePackage() {
        return "com.mivavan.remote.webdav";
    }

}
