/*
 * Adapts the Dropbox factory from the cloud library to this app. It stores the Android context,
 * accepts only the DROPBOX protocol, and opens the shared authentication screen for Dropbox. It
 * also limits copies to those between Dropbox and local files.
 */
package com.mivavan.filemanager.android.engine.factory;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

public class DropboxFactory extends com.mivavan.remote.cloud.dropbox.DropboxFactory {

    public DropboxFactory(Context context) {
        setContext(context);
    }

    @Override
    public boolean accept(ProtocolType type) {
        return type == ProtocolType.DROPBOX;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.DROPBOX;
    }

    @Override
    public void requestAuthentication(Context context, String filePath) {
        // The shared action is routed by the Dropbox MIME type, and filePath is ignored. The
        // service package is the same cloud package that Box uses.
        context.startActivity(new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION").setType("remote/com.mivavan.dropbox"));
    }

    @Override
    public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
        ProtocolType sp = src.getProtocolType();
        ProtocolType dp = dest.getProtocolType();
        // The allowed pairs are Dropbox to Dropbox, Dropbox to FILE, and FILE to Dropbox.
        // Everything else returns false, for example Dropbox to Box.
        return (sp == dp && sp == ProtocolType.DROPBOX) || (sp == ProtocolType.DROPBOX && dp == ProtocolType.FILE)
                || (sp == ProtocolType.FILE && dp == ProtocolType.DROPBOX);
    }

    @Override
    public String getServicePackage() {
        return "com.mivavan.remote.cloud";
    }
}
