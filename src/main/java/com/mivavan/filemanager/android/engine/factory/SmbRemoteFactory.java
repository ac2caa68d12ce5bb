/*
 * Specialises RemoteFactory for SMB, supplying the protocol type, the plugin package name and the
 * copy rules. Binding and entry creation come from the base class.
 */
package com.mivavan.filemanager.android.engine.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

public class SmbRemoteFactory extends RemoteFactory {
    public static int CURRENT_PLUGIN_VERSION = 4;

    public SmbRemoteFactory(Context context) {
        setContext(context);
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.SMB;
    }

    @Override
    public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
        ProtocolType sp = src.getProtocolType();
        ProtocolType dp = dest.getProtocolType();
        // Unlike the FTP-family factories, SMB to SMB is allowed, alongside SMB to FILE and FILE
        // to SMB. SMB to FTP returns false.
        return (sp == dp && sp == ProtocolType.SMB) || (sp == ProtocolType.SMB && dp == ProtocolType.FILE)
                || (sp == ProtocolType.FILE && dp == ProtocolType.SMB);
    }

    @Override
    public String getServicePackage() {
        return "com.mivavan.remote.smb";
    }

}
