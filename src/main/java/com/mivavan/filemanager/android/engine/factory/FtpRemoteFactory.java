/*
 * Specialises RemoteFactory for FTP by fixing the protocol to FTP. That protocol drives binding,
 * entry creation and the authentication intent in the base class.
 */
package com.mivavan.filemanager.android.engine.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

public class FtpRemoteFactory extends RemoteFactory {

    public FtpRemoteFactory(Context context) {
        setContext(context);
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.FTP;
    }

    @Override
    public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
        ProtocolType sp = src.getProtocolType();
        ProtocolType dp = dest.getProtocolType();
        // Only transfers between FTP and local FILE qualify, and FTP to FTP is refused.
        return (sp == ProtocolType.FTP && dp == ProtocolType.FILE) || (sp == ProtocolType.FILE && dp == ProtocolType.FTP);
    }

    @Override
    public String getServicePackage() {
        // The same package name is returned by the FTPS and SFTP factories, so the
        // installed-package check in create gives the same answer for all three.
        return "com.mivavan.remote.ftp";
    }

}
