/*
 * Base for Dropbox entry factories that use no bound service. Subclasses supply the protocol type
 * and create(). This class accepts only the DROPBOX protocol and reports no existing entry from
 * isExist. It requests authentication by starting an activity whose intent type comes from
 * Const.TYPES, keyed by the subclass's protocol.
 */
package com.mivavan.remote.cloud.dropbox;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public abstract class DropDropFactory implements AbstractFactory {

	/**
	 * Set in the constructor and replaced by setContext; requestAuthentication uses its own
	 * context argument instead.
	 */
	protected Context mContext;
	
	public DropDropFactory(Context context) {
		super();
		mContext = context;
	}

	public abstract ProtocolType getProtocolType();
	
	@Override
	public abstract DropboxEntry create(String path) throws IOException;

	@Override
	public boolean accept(ProtocolType type) {
		return type == ProtocolType.DROPBOX;
	}

	@Override
	public ExplorerEntry isExist(String filePath) {
		// Always null, so callers never get an existing entry from this factory.
		return null;
	}

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	@Override
	public void requestAuthentication(Context context, String filePath) {
		Intent service = new Intent(
				"com.mivavan.remote.REQUEST_AUTHENTICATION")
				.setType(Const.TYPES.get(getProtocolType()));
		context.startActivity(service);
	}
}
