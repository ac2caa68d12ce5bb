/*
 * Base for entries backed by real storage. Subclasses fill the protected fields for type, size,
 * permission, timestamp and name, and the getters here read them back. The timestamp getters are
 * final, so the text form is always derived from the numeric one.
 */
package com.mivavan.explorer.core.fs;

import android.text.TextUtils;

import com.mivavan.explorer.core.FILETYPE;

import java.util.Date;

public abstract class PhysicalEntry extends ExplorerEntry {

	private String mModifiedTime = "";
	protected long mModifiedTimeL = -1;
	protected String mPermission = "";
	protected FILETYPE mFileType = FILETYPE.INDEFINITY;
	protected long mSize = 0;
	public String mName;
	
	public PhysicalEntry() {
	}
	
	@Override
	public final String getLastModifiedTime() {
		// Formatted once, on the first call, from mModifiedTimeL with DATE_FORMAT. A negative
		// value, such as the default -1, leaves the empty string and is retried on later calls.
		if(TextUtils.isEmpty(mModifiedTime)) {
			if(mModifiedTimeL >= 0) {
				mModifiedTime = DATE_FORMAT.format(new Date(mModifiedTimeL));
			}
		}
		return mModifiedTime;
	}

	@Override
	public final long getLastModifiedTimeL() {
		return mModifiedTimeL;
	}
	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getPermission() {
		return mPermission;
	}
	@Override
	public final long getSize() {
		return mSize;
	}
	@Override
	public final FILETYPE getType() {
		return mFileType;
	}
}
