/*
 * Base class for the explorer fragments: supplies the shared preference singleton, an empty
 * postSetup hook that subclasses override, and lookup helpers.
 */
package com.mivavan.filemanager.android.ui.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.mivavan.filemanager.android.engine.ExplorerPreference;

public abstract class BaseFragment extends Fragment {
	protected ExplorerPreference mPref = ExplorerPreference.getInstance();

	public void postSetup() {

	}

	/**
	 * The cast is unchecked, so a wrong target type fails with ClassCastException where the result
	 * is assigned.
	 */
	protected <T extends View> T find(View rootView, int id) {
		return (T) rootView.findViewById(id);
	}

	protected <T extends Fragment> T findFragmentById(int id) {
		return (T) getFragmentManager().findFragmentById(id);

	}

	protected <T extends Fragment> T findFragmentByTag(String tag) {
		return (T) getFragmentManager().findFragmentByTag(tag);
	}

}
