/*
 * Gives the library GestureViewSwitcher an explorer class name that layouts can inflate through
 * the context-and-attributes constructor.
 */
package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import vn.lmchanh.lib.widget.gesture.widget.GestureViewSwitcher;

public class ExplorerGestureViewSwitcher extends GestureViewSwitcher {

	public ExplorerGestureViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
