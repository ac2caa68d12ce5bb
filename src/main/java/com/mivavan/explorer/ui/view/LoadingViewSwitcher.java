/*
 * Adds a centred spinner at index 0, ahead of the declared content, so showLoading shows the
 * spinner and hideLoading shows child 1, the first declared child.
 */
package com.mivavan.explorer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

public class LoadingViewSwitcher extends ViewSwitcher {
	
	public LoadingViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addView(progressBar, 0);
	}

	public void hideLoading(){
		setDisplayedChild(1);
	}
	
	public void showLoading(){
		setDisplayedChild(0);
	}
}
