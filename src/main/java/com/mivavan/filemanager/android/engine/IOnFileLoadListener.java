/*
 * Single-method callback that receives one ExplorerEntry through onLoad.
 */
package com.mivavan.filemanager.android.engine;

import com.mivavan.explorercore.fs.ExplorerEntry;

public interface IOnFileLoadListener {
	public void onLoad(ExplorerEntry entry);
}
