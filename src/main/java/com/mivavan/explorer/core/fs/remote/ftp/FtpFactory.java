/*
 * Plugs FTP into the explorer's factory: it reports the FTP protocol, hands out FtpThread workers
 * for copying, and opens root entries with needVerify set, which checks the login first.
 */
package com.mivavan.explorer.core.fs.remote.ftp;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.FactoryImpl;
import com.mivavan.explorer.core.fs.service.CopyingThread;

import java.io.IOException;

public class FtpFactory extends FactoryImpl{

	@Override
	public CopyingThread createThread(Context c) {
		return new FtpThread(c);
	}

	@Override
	public ProtocolType getProtocol() {
		return ProtocolType.FTP;
	}

	@Override
	public ExplorerEntry createEntry(Context context, String root, String scheam, String password) throws IOException {
		return new FtpFileEntry(root, true);
	}
}
