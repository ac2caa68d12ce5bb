/*
 * Holds string resource ids for an extension's display name and package, and turns them into text
 * only when a Context is passed in.
 */
package com.mivavan.filemanager.android.extension;

import android.content.Context;

public class ExplorerEntension {
	int mNameResId = 0;
	int mPkgResId = 0;
	
	public ExplorerEntension(int nameResId, int packageResId) {
		mNameResId = nameResId;
		mPkgResId = packageResId;
	}
	
	public String getPkg(Context context) {
		return context.getString(mPkgResId);
	}
	public String getName(Context context) {
		return context.getString(mNameResId);
	}
}
