/*
 * Adapts the Google data base factory: it accepts only GOOGLEDATA paths, launches authentication
 * with a Google-data-typed intent, and gets its plugin package from ExtensionManager. Unlike the
 * Box, Dropbox and SkyDrive factories, it refuses every copy within the same service and allows
 * copies only between Google data and local files.
 */
package com.mivavan.explorer.engine.factory;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorer.engine.extension.ExtensionManager;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.cloud.googledata.GoogleDataFactoryAbs;
import com.mivavan.remote.profile.ProtocolType;

public class GoogleDocsFactory extends GoogleDataFactoryAbs {

    public GoogleDocsFactory(Context context) {
        setContext(context);
    }

    @Override
    public boolean accept(ProtocolType pathType) {
        return pathType == ProtocolType.GOOGLEDATA;
    }

    @Override
    public boolean canCopy(ExplorerEntry fromFile, ExplorerEntry toFile) {
        ProtocolType fromType = fromFile.getProtocolType();
        ProtocolType toType = toFile.getProtocolType();

        // This check comes first, so a Google-to-Google pair is rejected without any account
        // comparison.
        if (fromType == toType && fromType == ProtocolType.GOOGLEDATA) {
            return false;
        }
        if (fromType == ProtocolType.GOOGLEDATA && toType == ProtocolType.FILE) {
            return true;
        } else if (fromType == ProtocolType.FILE && toType == ProtocolType.GOOGLEDATA) {
            return true;
        }
        return false;
    }
    @Override
    public void requestAuthentication(Context context, String filePath){
        // filePath is ignored; the intent type alone selects the handler.
        context.startActivity(new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION").setType("remote/com.mivavan.googledata"));//$NON-NLS-1$
    }

    @Override
    public String getServicePackage() {
        return ExtensionManager.getPkg(mContext, getProtocolType());
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.GOOGLEDATA;
    }
}
