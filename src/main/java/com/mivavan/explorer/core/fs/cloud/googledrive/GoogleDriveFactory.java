/*
 * Provides Google Drive support for the GOOGLEDATA protocol by creating the account root entry and
 * the copy thread. createEntry ignores rootAlias and data and builds a new GoogleDriveAPI on each
 * call.
 */
package com.mivavan.explorer.core.fs.cloud.googledrive;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.FactoryImpl;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.PathHelper;

public class GoogleDriveFactory extends FactoryImpl {
    @Override
    public ExplorerEntry createEntry(Context context, String path, String rootAlias, String data) {
        // The username is the URL-decoded authentication part of the path and names both the API
        // and the root.
        String username = MiscUtils.decodeURL(PathHelper.getAuthenInfo(path));
        return GoogleDriveEntry.createRoot(new GoogleDriveAPI(context, username), username);
    }

    @Override
    public CopyingThread createThread(Context context) {
        return new GoogleDriveThread(context);
    }

    @Override
    public ProtocolType getProtocol() {
        return ProtocolType.GOOGLEDATA;
    }
}
