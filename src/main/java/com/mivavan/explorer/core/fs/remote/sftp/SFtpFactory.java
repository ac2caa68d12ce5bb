/*
 * Connects SFTP to the factory layer: paths become SFtpEntry objects, media become SFtpPlayable
 * streams, and copies run on SftpThread. createEntry stats the path on the server through
 * SshConnection. Only authentication failures reach the caller as ExplorerException; other errors
 * yield a partly filled entry.
 */
package com.mivavan.explorer.core.fs.remote.sftp;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.FactoryImpl;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.playable.Playable;

public class SFtpFactory extends FactoryImpl {
    @Override
    public ExplorerEntry createEntry(Context context, String path,
                                     String config, String helperClzName) throws ExplorerException {
        return new SFtpEntry(path, true);
    }

    @Override
    public Playable createPlayable(Context context, String path, String name,
                                   String mime) {
        return new SFtpPlayable(path, name, mime);
    }

    @Override
    public CopyingThread createThread(Context context) {
        return new SftpThread(context);
    }

    @Override
    public ProtocolType getProtocol() {
        return ProtocolType.SFTP;
    }
}
