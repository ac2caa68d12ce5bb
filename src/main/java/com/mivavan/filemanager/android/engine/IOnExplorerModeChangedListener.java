/*
 * Listener that is told of a new ExplorerRetainFragment mode and can also report the mode now in
 * effect.
 */
package com.mivavan.filemanager.android.engine;

import com.mivavan.filemanager.android.ui.fragment.ExplorerRetainFragment;

public interface IOnExplorerModeChangedListener {
	public void onModeChange(ExplorerRetainFragment.ExplorerMode mode);

	public ExplorerRetainFragment.ExplorerMode getCurrentMode();
}
