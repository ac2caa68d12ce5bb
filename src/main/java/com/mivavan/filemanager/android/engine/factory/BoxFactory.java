/*
 * Adapts the Box factory from the cloud library to this app. It stores the Android context it is
 * given, claims only the BOX protocol, and opens the shared authentication screen for Box. It also
 * limits copies to those between Box and local files.
 */
package com.mivavan.filemanager.android.engine.factory;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

public class BoxFactory extends com.mivavan.remote.cloud.box.BoxFactory {

    public BoxFactory(Context context) {
        setContext(context);
    }

    @Override
    public boolean accept(ProtocolType type) {
        return type == ProtocolType.BOX;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.BOX;
    }

    @Override
    public void requestAuthentication(Context context, String filePath) {
        // The generic authentication action is shared by all protocols, and the MIME type picks
        // the Box handler. filePath is not used here.
        context.startActivity(new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION").setType("remote/com.mivavan.box"));
    }

    @Override
    public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
        ProtocolType sp = src.getProtocolType();
        ProtocolType dp = dest.getProtocolType();
        // Copying is allowed Box to Box, Box to local FILE, and local FILE to Box. Any other pair,
        // for example Box to Dropbox, returns false.
        return (sp == dp && sp == ProtocolType.BOX) || (sp == ProtocolType.BOX && dp == ProtocolType.FILE)
                || (sp == ProtocolType.FILE && dp == ProtocolType.BOX);
    }

    @Override
    public String getServicePackage() {
        return "com.mivavan.remote.cloud";
    }
}
