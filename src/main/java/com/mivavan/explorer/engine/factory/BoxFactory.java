/*
 * Adapts the shared Box base factory to this app. It claims only BOX paths, starts authentication
 * through an implicit intent typed for Box, and looks up its plugin package through
 * ExtensionManager. canCopy allows copies between Box and local files, and from Box to Box only
 * when both paths share the same text before '@'. The constructor sets the context because
 * getServicePackage reads mContext.
 */
package com.mivavan.explorer.engine.factory;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorer.engine.extension.ExtensionManager;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.cloud.box.BoxFactoryAbs;
import com.mivavan.remote.profile.ProtocolType;

public class BoxFactory extends BoxFactoryAbs {
    public BoxFactory(Context context) {
        setContext(context);
    }

    @Override
    public boolean accept(ProtocolType pathType) {
        return pathType == ProtocolType.BOX;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.BOX;
    }

    @Override
    public void requestAuthentication(Context context, String filePath) {
        // Any activity that answers this action and MIME type handles the login; filePath is not
        // used.
        context.startActivity(new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION").setType("remote/com.mivavan.box"));//$NON-NLS-1$
    }

    @Override
    public boolean canCopy(ExplorerEntry fromFile, ExplorerEntry toFile) {
        ProtocolType fromType = fromFile.getProtocolType();
        ProtocolType toType = toFile.getProtocolType();

        // Box-to-Box copies are allowed only within one account. Any other pair, such as Box to
        // Dropbox, falls through to false.
        if (fromType == toType && fromType == ProtocolType.BOX) {
            return checkAccount(fromFile.getPath(), toFile.getPath());
        } else if (fromType == ProtocolType.BOX && toType == ProtocolType.FILE) {
            return true;
        } else if (fromType == ProtocolType.FILE && toType == ProtocolType.BOX) {
            return true;
        }
        return false;
    }

    @Override
    public String getServicePackage() {
        return ExtensionManager.getPkg(mContext, getProtocolType());
    }

    // Compares the parts of both paths before the '@'
    private boolean checkAccount(String boxUrl1, String boxUrl2) {
        // If a path has no '@', indexOf returns -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException. For example, "u1@x/a" and "u1@x/b" both give "u1", so
        // they match.
        String authen1 = boxUrl1.substring(0, boxUrl1.indexOf('@'));
        String authen2 = boxUrl2.substring(0, boxUrl2.indexOf('@'));
        return authen1.equals(authen2);
    }
}
