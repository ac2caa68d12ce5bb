/*
 * Makes every subclass collapsible and resolves its host view from a view id stored under HOST in
 * the fragment arguments, which genArg builds. The collapse button is hidden when the
 * hide-collapse preference is set.
 */
package com.mivavan.explorer.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.mivavan.common.pref.MCBooleanPreference;
import com.mivavan.explorer.R;

/**
 * Allow {@link CollapsibleFragment} to be minimized
 *
 */
public abstract class ExplorerBaseFragment extends CollapsibleFragment {
	
	public static final String HOST = "HOST";
	
	public static Bundle genArg(int hostResId) {
		Bundle arg = new Bundle();
		arg.putInt(ExplorerBaseFragment.HOST, hostResId);
		return arg;
	}

	@Override
	protected View getHostView() {		
		if (isAdded() && getArguments() != null) {
			int hostId = getArguments().getInt(ExplorerBaseFragment.HOST);
			// getInt returns 0 for a missing key, so 0 is treated as no host and yields null.
			if (hostId != 0) {				
				return getActivity().findViewById(hostId);
			}
		}
		return null;
	} 
	
	@Override
	protected boolean isCollapsible() {	
		return true;
	}
	
	@Override
	protected boolean shouldHideCollapseBtn() {		
		// Defaults to false, so the button stays visible until the preference is set.
		return new MCBooleanPreference(getActivity(), R.string.pref_key_hide_collapse).getValue(false);
	}
}
