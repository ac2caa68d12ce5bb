/*
 * Binds FTP paths to the generic remote-service factory and names the ftp plugin package directly
 * rather than through ExtensionManager. Copies are allowed only between FTP and local files. FTP
 * paths carry a query string, so isExist rebuilds the child path with getPathQuery, which the FTPS
 * and SFTP factories reuse.
 */
package com.mivavan.explorer.engine.factory;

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
    public boolean canCopy(ExplorerEntry fromFile, ExplorerEntry toFile) {
        ProtocolType fromType = fromFile.getProtocolType();
        ProtocolType toType = toFile.getProtocolType();
        return fromType == ProtocolType.FTP && toType == ProtocolType.FILE || fromType == ProtocolType.FILE && toType == ProtocolType.FTP;
    }

    @Override
    public String getServicePackage() {
        return "com.mivavan.remote.ftp";
    }

    static String getPathQuery(String parentpath, String fileName) {
        int index = parentpath.indexOf('?');
        String query = parentpath.substring(index).replace("&isProfile=true", "");
        String url = parentpath.substring(0, index);
        url += fileName + query;
        return url;
    }

    @Override
    public ExplorerEntry isExist(String parentpath, String fileName) {
        // Unlike the base version, no '/' is added, so the parent path must already end with its
        // separator before the query.
        return super.isExist(getPathQuery(parentpath, fileName));
    }

}
