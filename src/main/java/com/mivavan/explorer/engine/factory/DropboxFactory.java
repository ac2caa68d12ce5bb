/*
 * Adapts the shared Dropbox base factory: it accepts only DROPBOX paths, opens authentication
 * through an intent typed for Dropbox, and gets its plugin package from ExtensionManager. Copies
 * are allowed between Dropbox and local files in either direction, and from Dropbox to Dropbox
 * when the account parts of both paths agree. mContext must be set in the constructor, since
 * getServicePackage reads it.
 */
package com.mivavan.explorer.engine.factory;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorer.engine.extension.ExtensionManager;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.cloud.dropbox.DropboxFactoryAbs;
import com.mivavan.remote.profile.ProtocolType;

public class DropboxFactory extends DropboxFactoryAbs {

    public DropboxFactory(Context context) {
        setContext(context);
    }

    @Override
    public boolean accept(ProtocolType pathType) {
        return pathType == ProtocolType.DROPBOX;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.DROPBOX;
    }

    @Override
    public void requestAuthentication(Context context, String filePath) {
        // The intent's MIME type alone selects the handling activity; filePath is ignored.
        context.startActivity(new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION").setType("remote/com.mivavan.dropbox"));//$NON-NLS-1$
    }

    @Override
    public boolean canCopy(ExplorerEntry fromFile, ExplorerEntry toFile) {
        ProtocolType fromType = fromFile.getProtocolType();
        ProtocolType toType = toFile.getProtocolType();

        // A same-service copy is decided by the account check. Mixed remote pairs such as Dropbox
        // to Box fall through to false.
        if (fromType == toType && fromType == ProtocolType.DROPBOX) {
            return checkAccount(fromFile.getPath(), toFile.getPath());
        } else if (fromType == ProtocolType.DROPBOX && toType == ProtocolType.FILE) {
            return true;
        } else if (fromType == ProtocolType.FILE && toType == ProtocolType.DROPBOX) {
            return true;
        }
        return false;
    }

    @Override
    public String getServicePackage() {
        return ExtensionManager.getPkg(mContext, getProtocolType());
    }

    // Compares the parts of both paths before the '@'
    private boolean checkAccount(String dropBoxUrl1, String dropBoxUrl2) {
        // Each path must contain '@', otherwise substring(0, -1) throws. For example, "a@h/x"
        // against "b@h/y" gives "a" versus "b", so the copy is refused.
        String authen1 = dropBoxUrl1.substring(0, dropBoxUrl1.indexOf('@'));
        String authen2 = dropBoxUrl2.substring(0, dropBoxUrl2.indexOf('@'));
        return authen1.equals(authen2);
    }
}
