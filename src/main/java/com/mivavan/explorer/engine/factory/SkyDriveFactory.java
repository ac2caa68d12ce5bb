/*
 * Adapts the shared SkyDrive base factory: it claims only SKYDRIVE paths, opens authentication
 * through an intent typed for SkyDrive, and gets its plugin package from ExtensionManager. Copies
 * are allowed between SkyDrive and local files, and within SkyDrive only when both paths share the
 * part before '@'. The constructor must set mContext, because getServicePackage depends on it.
 */
package com.mivavan.explorer.engine.factory;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorer.engine.extension.ExtensionManager;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.cloud.skydrive.SkyDriveFactoryAbs;
import com.mivavan.remote.profile.ProtocolType;

public class SkyDriveFactory extends SkyDriveFactoryAbs {

    public SkyDriveFactory(Context context) {
        setContext(context);
    }

    @Override
    public boolean accept(ProtocolType pathType) {
        return pathType == ProtocolType.SKYDRIVE;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.SKYDRIVE;
    }

    @Override
    public void requestAuthentication(Context context, String filePath) {
        // Any activity registered for this action and type performs the login; filePath is not
        // used.
        context.startActivity(new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION").setType("remote/com.mivavan.skydrive"));//$NON-NLS-1$
    }

    @Override
    public boolean canCopy(ExplorerEntry fromFile, ExplorerEntry toFile) {
        ProtocolType fromType = fromFile.getProtocolType();
        ProtocolType toType = toFile.getProtocolType();

        // Copies within SkyDrive depend on the account check; pairs with any other remote service
        // are refused.
        if (fromType == toType && fromType == ProtocolType.SKYDRIVE) {
            return checkAccount(fromFile.getPath(), toFile.getPath());
        } else if (fromType == ProtocolType.SKYDRIVE && toType == ProtocolType.FILE) {
            return true;
        } else if (fromType == ProtocolType.FILE && toType == ProtocolType.SKYDRIVE) {
            return true;
        }
        return false;
    }

    @Override
    public String getServicePackage() {
        return ExtensionManager.getPkg(mContext, getProtocolType());
    }

    private boolean checkAccount(String driveUrl1, String driveUrl2) {
        // Both paths need an '@', or substring(0, -1) throws. For example, "me@d/a" and "me@d/b"
        // compare "me" with "me" and match.
        String authen1 = driveUrl1.substring(0, driveUrl1.indexOf('@'));
        String authen2 = driveUrl2.substring(0, driveUrl2.indexOf('@'));
        return authen1.equals(authen2);
    }
}
