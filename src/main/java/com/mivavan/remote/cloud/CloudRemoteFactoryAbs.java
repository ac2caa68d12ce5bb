/*
 * Shared base for cloud factories in which each subclass names one ProtocolType, and accept
 * matches only that type. It builds child paths for isExist and launches the authentication screen
 * for the protocol. By default it offers no service package, no service binding and no copying.
 */
package com.mivavan.remote.cloud;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.profile.ProtocolType;

public abstract class CloudRemoteFactoryAbs implements AbstractFactory {
    protected Context mContext;

    public CloudRemoteFactoryAbs(Context context) {
        setContext(context);
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public boolean accept(ProtocolType protocolType) {
        return protocolType == getProtocolType();
    }

    public abstract ProtocolType getProtocolType();

    @Override
    public ExplorerEntry isExist(String parentpath, String filename) {
        // Joins with "/" even when the parent already ends in one, so parent "/a/" and name "b"
        // give "/a//b".
        return isExist(new StringBuilder()
                .append(parentpath).append("/").append(filename)
                .toString());
    }

    @Override
    public void requestAuthentication(Context context, String path) {
        // The intent's MIME type comes from Const.TYPES for this factory's protocol, so intent
        // resolution picks the authentication activity registered for that type.
        context.startActivity(new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION")
                .setType(Const.TYPES.get(getProtocolType())));
    }

    @Override
    public String getServicePackage() {
        return null;
    }

    @Override
    public boolean bindService(String path) {
        return false;
    }

    @Override
    public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
        return false;
    }
}
