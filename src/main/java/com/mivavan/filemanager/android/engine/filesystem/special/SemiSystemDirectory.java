/*
 * Abstract base that adds nothing to SpecialDirectoryEntry beyond a protected context constructor.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;

public abstract class SemiSystemDirectory extends SpecialDirectoryEntry {

	protected SemiSystemDirectory(Context context) {
		super(context);
	}

}
