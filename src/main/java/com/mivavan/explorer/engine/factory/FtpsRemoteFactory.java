/*
 * Plays the same role as the FTP factory for FTPS paths. It uses the shared ftp plugin package,
 * allows copies only between FTPS and local files, and builds child paths for isExist with
 * FtpRemoteFactory.getPathQuery, so the parent's query string stays after the file name.
 */
package com.mivavan.explorer.engine.factory;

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
    public boolean canCopy(ExplorerEntry fromFile, ExplorerEntry toFile) {
        ProtocolType fromType = fromFile.getProtocolType();
        ProtocolType toType = toFile.getProtocolType();
        return fromType == ProtocolType.FTPS && toType == ProtocolType.FILE || fromType == ProtocolType.FILE && toType == ProtocolType.FTPS;
    }

    @Override
    public String getServicePackage() {
        return "com.mivavan.remote.ftp";
    }

    @Override
    public ExplorerEntry isExist(String parentpath, String fileName) {
        // The parent path must contain a '?' query for getPathQuery to succeed.
        return super.isExist(FtpRemoteFactory.getPathQuery(parentpath, fileName));
    }
}
