/*
 * Base class for viewers of one entry. It reads a tablet flag when attached, and on activity
 * creation it calls onLoad with the entry if setFile supplied one earlier.
 */
package com.mivavan.explorer.ui.fragment.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.IOnFileLoadListener;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.fragment.BaseFragment;

public abstract class ViewerFragment extends BaseFragment implements IOnFileLoadListener{
	
	protected ExplorerEntry mCurrentFile;
	protected boolean isTablet = false;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The tablet flag is read from a boolean resource, so its value follows the device
		// configuration.
		isTablet = activity.getResources().getBoolean(R.bool.is_tablet);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setFile only stores the entry. Loading waits until the activity exists, and nothing is
		// loaded if no entry was set.
		if (mCurrentFile != null) {
			onLoad(mCurrentFile);
		}
	}
	
	public ExplorerEntry getCurrentFile() {
		return mCurrentFile;
	}

	public void setFile(ExplorerEntry file) {
		this.mCurrentFile = file;
	}	
	
	/**
	 * A key the viewer handles itself; by default none.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public boolean requireProVersion(){
		// By default a viewer needs no extra version.
		return false;
	}
}
