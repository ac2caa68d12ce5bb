/*
 * Specialises RemoteFactory for FTPS. The protocol it returns selects the service intent type, the
 * compatibility check and the wrapper instance in the base class.
 */
package com.mivavan.filemanager.android.engine.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

public class FtpsRemoteFactory extends RemoteFactory {

    public FtpsRemoteFactory(Context context) {
        setContext(context);
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.FTPS;
    }

    @Override
    public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
        ProtocolType sp = src.getProtocolType();
        ProtocolType dp = dest.getProtocolType();
        // Only FTPS to FILE and FILE to FTPS are allowed. FTPS to FTPS, or FTPS to FTP, return
        // false.
        return (sp == ProtocolType.FTPS && dp == ProtocolType.FILE) || (sp == ProtocolType.FILE && dp == ProtocolType.FTPS);
    }

    @Override
    public String getServicePackage() {
        return "com.mivavan.remote.ftp";
    }

}
