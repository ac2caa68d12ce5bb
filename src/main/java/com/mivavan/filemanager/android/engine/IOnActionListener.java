/*
 * Callback that hands over an int action id together with the entries it applies to, passed as
 * varargs.
 */
package com.mivavan.filemanager.android.engine;

import com.mivavan.explorercore.fs.ExplorerEntry;

public interface IOnActionListener {
	public void onAction(int id, ExplorerEntry...files);
}
