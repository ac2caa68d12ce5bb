/*
 * Base for Box entry factories: it keeps the Android context, accepts only the BOX protocol, and
 * asks for sign-in by starting an activity whose MIME type is looked up in Const.TYPES by the
 * protocol type each subclass returns. Subclasses also supply create.
 */
package com.mivavan.remote.cloud.box;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public abstract class BoxBoxFactory implements AbstractFactory {
	protected Context mContext;
	public BoxBoxFactory(Context context){
		mContext = context;
	}
	@Override
	public abstract BoxEntry create(String filePath) throws IOException;
	@Override
	public boolean accept(ProtocolType t) {
		return t == ProtocolType.BOX;
	}
	@Override
	public void setContext(Context c) {
		this.mContext = c;
	}
	@Override
	public void requestAuthentication(Context c, String filePath) {
		c.startActivity(new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION").setType(Const.TYPES.get(getProtocolType())));		
	}
	
	public abstract ProtocolType getProtocolType();
}
