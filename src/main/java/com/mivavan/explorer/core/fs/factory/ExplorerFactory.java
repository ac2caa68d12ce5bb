/*
 * Each implementation reports its ProtocolType through getProtocol. Only createEntry declares
 * IOException, so building an entry from a path and two parameters is the step that can fail.
 */
package com.mivavan.explorer.core.fs.factory;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.playable.Playable;

import java.io.IOException;

/**
 * Makes the entries, playables and copying threads of one protocol.
 */
public interface ExplorerFactory {
    ExplorerEntry createEntry(Context context, String path, String param0, String param1) throws IOException;

    Playable createPlayable(Context context, String path, String name, String mimeType);

    CopyingThread createThread(Context context);

    ProtocolType getProtocol();
}
