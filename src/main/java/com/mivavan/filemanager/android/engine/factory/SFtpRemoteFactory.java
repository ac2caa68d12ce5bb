/*
 * Specialises RemoteFactory for SFTP. The base class uses the protocol it returns to bind the
 * plugin service and create entries.
 */
package com.mivavan.filemanager.android.engine.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

public class SFtpRemoteFactory extends RemoteFactory{
	
	public SFtpRemoteFactory(Context context){
		setContext(context);
	}
	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.SFTP;
	}

    @Override
    public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
        ProtocolType sp = src.getProtocolType();
        ProtocolType dp = dest.getProtocolType();
        // Copies are allowed only between SFTP and local FILE, in either direction. SFTP to SFTP
        // returns false.
        return (sp == ProtocolType.SFTP && dp == ProtocolType.FILE) || (sp == ProtocolType.FILE && dp == ProtocolType.SFTP);
    }

	@Override
	public String getServicePackage() {
		return "com.mivavan.remote.ftp";
	}

}
