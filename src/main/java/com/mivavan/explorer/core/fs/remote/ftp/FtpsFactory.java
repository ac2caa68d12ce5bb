/*
 * Connects FTPS to the factory layer. Entries for FTPS paths are FtpFileEntry objects built with
 * true as the second argument, and copies run on FtpThread.
 */
package com.mivavan.explorer.core.fs.remote.ftp;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.FactoryImpl;
import com.mivavan.explorer.core.fs.service.CopyingThread;

import java.io.IOException;

public class FtpsFactory extends FactoryImpl {
	@Override
	public ExplorerEntry createEntry(Context context, String path, String config,
			String helper) throws IOException {
		return new FtpFileEntry(path, true);
	}

	@Override
	public ProtocolType getProtocol() {
		return ProtocolType.FTPS;
	}

	@Override
	public CopyingThread createThread(Context context) {
		return new FtpThread(context);
	}
}
