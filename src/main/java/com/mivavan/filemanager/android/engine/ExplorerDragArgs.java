/*
 * Gesture payload for a drag started from an adapter view, carrying the dragged entries, the
 * adapter position and the view.
 */
package com.mivavan.filemanager.android.engine;

import android.widget.AdapterView;

import com.mivavan.explorercore.fs.ExplorerEntry;

import vn.lmchanh.lib.widget.gesture.GestureArgs;

public class ExplorerDragArgs extends GestureArgs {
	private ExplorerEntry[] mExplorerEntries;
	private int mPosition;
	private AdapterView<?> mAdapterView;

	public ExplorerDragArgs(int position, AdapterView<?> view,
			ExplorerEntry... entries) {
		super();
		// The varargs array is stored as passed, and getFiles returns that same array.
		mExplorerEntries = entries;
		this.mPosition = position;
		this.mAdapterView = view;
	}

	public ExplorerEntry[] getFiles() {
		return mExplorerEntries;
	}

	public int getPosition() {
		return mPosition;
	}

	public AdapterView<?> getAdapterView() {
		return mAdapterView;
	}

}
