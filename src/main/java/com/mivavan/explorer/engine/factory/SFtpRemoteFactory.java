/*
 * Handles SFTP paths through the generic remote-service factory, sharing the ftp plugin package
 * with FTP and FTPS. Copies are allowed only between SFTP and local files. isExist builds the
 * child path with FtpRemoteFactory.getPathQuery, so the file name goes before the parent's query
 * string.
 */
package com.mivavan.explorer.engine.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

public class SFtpRemoteFactory extends RemoteFactory {

    public SFtpRemoteFactory(Context context) {
        setContext(context);
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.SFTP;
    }

    @Override
    public boolean canCopy(ExplorerEntry fromFile, ExplorerEntry toFile) {
        ProtocolType fromType = fromFile.getProtocolType();
        ProtocolType toType = toFile.getProtocolType();
        return fromType == ProtocolType.SFTP && toType == ProtocolType.FILE || fromType == ProtocolType.FILE && toType == ProtocolType.SFTP;
    }

    @Override
    public String getServicePackage() {
        return "com.mivavan.remote.ftp";
    }
    @Override
    public ExplorerEntry isExist(String parentpath, String fileName) {
        // getPathQuery throws if the parent path has no '?' query.
        return super.isExist(FtpRemoteFactory.getPathQuery(parentpath, fileName));
    }

}
