/*
 * Callback that is told the new explorer mode and reports the current mode.
 */
package com.mivavan.explorer.engine;

import com.mivavan.explorer.ExplorerConst;

public interface IOnExplorerModeChangedListener {
	void onModeChange(ExplorerConst.ExplorerMode mode);

	ExplorerConst.ExplorerMode getCurrentMode();
}
