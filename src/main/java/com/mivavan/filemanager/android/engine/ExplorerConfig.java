/*
 * Plain mutable holder for sort type, sort direction, view type and hidden-file visibility, with a
 * listener for changes.
 */
package com.mivavan.filemanager.android.engine;

public class ExplorerConfig {
	public int sortType;
	public boolean sortAsc;
	public int viewType;
	public boolean showHidden;
	

	public static class SimpleViewConfig extends ExplorerConfig {
		
	}

	public interface IOnExplorerConfigChangeListener {
		void onConfigChange(ExplorerConfig config);
	}
}
