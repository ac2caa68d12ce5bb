/*
 * Base for library folders built from content-provider groups. Subclasses set the id and the
 * display name, and getName returns that name unchanged.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;

import com.mivavan.explorer.engine.filesystem.special.SemiSystemDirectory;

abstract class BaseProviderDir extends SemiSystemDirectory {

	protected long mId;
	protected String mName;
	protected BaseProviderDir(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return mName;
	}

}
