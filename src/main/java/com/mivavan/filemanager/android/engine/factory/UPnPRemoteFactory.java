/*
 * Adapts the UPnP factory from the remote library to this app. It stores the context, fixes the
 * protocol to UPNP, and allows copies only from UPnP into local storage.
 */
package com.mivavan.filemanager.android.engine.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.remote.profile.ProtocolType;
import com.mivavan.remote.upnp.UPnPFactory;

public class UPnPRemoteFactory extends UPnPFactory {

	public UPnPRemoteFactory(Context context) {
		setContext(context);
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.UPNP;
	}

    @Override
    public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
        ProtocolType sp = src.getProtocolType();
        // This test checks the class of dest, not its protocol, so any LocalEntry subclass
        // qualifies. A null dest gives false, and copying into UPnP is never allowed.
        return sp == ProtocolType.UPNP && LocalEntry.class.isInstance((dest));
    }

    @Override
    public String getServicePackage() {
        return "com.mivavan.remote.upnp";
    }
}
