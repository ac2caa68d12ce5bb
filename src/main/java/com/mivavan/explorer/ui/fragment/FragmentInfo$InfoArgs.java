package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.ui.gesture.GestureArgs;

/**
 * Wraps a FragmentInfo so it can be passed as gesture arguments.
 */
public class FragmentInfo$InfoArgs implements GestureArgs {

	public FragmentInfo fragmentInfo;

	public FragmentInfo$InfoArgs(FragmentInfo info) {
		fragmentInfo = info;
	}
}
