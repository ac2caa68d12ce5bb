/*
 * Creates Dropbox entries, playables and copy threads for the explorer from protocol paths. The
 * password part of a path is the account token, resolved to a shared client by the
 * DropboxConnection singleton. The path part picks between a synthetic root and a fully fetched
 * entry.
 */
package com.mivavan.explorer.core.fs.cloud.dropbox;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.FactoryImpl;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.PathHelper;

import java.io.IOException;

public class DropboxFactory extends FactoryImpl {
    @Override
    public ExplorerEntry createEntry(Context context, String protocolPath, String name, String
            mimeStr) throws IOException {
        PathHelper helper = PathHelper.getInstance(protocolPath, false);
        AndroidDropboxAPI api = DropboxConnection.getInstance().getApi(helper.getPassword());
        ExplorerEntry entry = null;
        // An empty or "/" path gives the root with no network call. Any other path fetches
        // metadata and may throw IOException.
        if (!TextUtils.isEmpty(helper.getPath()) && !helper.getPath().equals("/"))
            entry = new DropboxEntry(api, protocolPath);
        else
            entry = DropboxEntry.createRoot(api, protocolPath);
        return entry;
    }

    @Override
    public Playable createPlayable(Context context, String protocolPath, String name, String
            mimeStr) {
        // Builds without any fetch; the playable resolves the token to a client itself.
        return new DropBoxPlayable(protocolPath, name, mimeStr);
    }

    @Override
    public CopyingThread createThread(Context context) {
        return new DropboxThread(context);
    }

    @Override
    public ProtocolType getProtocol() {
        return ProtocolType.DROPBOX;
    }

}
