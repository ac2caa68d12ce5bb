/*
 * Base for fragments that show one entry: a file set through setFile before the activity exists is
 * passed to onLoad once the activity is created.
 */
package com.mivavan.filemanager.android.ui.fragment;

import android.os.Bundle;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.android.engine.IOnFileLoadListener;

public abstract class ViewerFragment extends BaseFragment implements IOnFileLoadListener {
	protected ExplorerEntry mCurrentFile;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mCurrentFile != null)
			onLoad(mCurrentFile);
	}
	
	public ExplorerEntry getCurrentFile() {
		return mCurrentFile;
	}

	public void setFile(ExplorerEntry file) {
		mCurrentFile = file;
	}
	
	public boolean requireProVersion() {
		return false;
	}
}
