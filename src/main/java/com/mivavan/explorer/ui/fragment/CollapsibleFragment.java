/*
 * Base for fragments that can slide out into the CollapseHolderFragment and slide back in. When
 * isCollapsible is true, onActivityCreated builds a ToggleHelper, which wires the toggle button,
 * finds the holder by tag, resolves the host view and marks the fragment shown. Collapsing runs a
 * left hide animation; when it ends, the helper adds this fragment to the holder, hides the host
 * and clears mShown. Showing makes the host visible, sets mShown, then animates the view in. Both
 * paths, and the button, do nothing to the layout when ExplorerApplication reports an invalid
 * license.
 */
package com.mivavan.explorer.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.mivavan.explorer.ExplorerApplication;
import com.mivavan.explorer.R;
import com.mivavan.explorer.utils.AppUtils;
import com.mivavan.explorer.utils.LazyListeners.OnAnimationEndListener;
import com.mivavan.explorer.utils.ViewAnimator;
import com.mivavan.explorer.utils.ViewAnimator.DIRECTION;

public abstract class CollapsibleFragment extends BaseFragment {


	private ToggleHelper mToggleHelper;
	/**
	 * Written only by ToggleHelper. isShowing and isCollapsing always return opposite values of
	 * it.
	 */
	private boolean mShown; 
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		if (isCollapsible()) {
			// Created after super.onActivityCreated because setup reads getView and the activity's
			// views.
			mToggleHelper = new ToggleHelper();		
			mToggleHelper.setup();
		}	

	} 
	
	public void onCollapse() {	
		if (isAdded() && !ExplorerApplication.isInvalidLicense(getActivity())) {
			// The holder update is deferred to the end of the animation so the view slides out
			// before its host is set to GONE.
			ViewAnimator.hide(getActivity(), getView(), DIRECTION.LEFT, new OnAnimationEndListener() {					
				@Override
				public void onAnimationEnd(Animation animation) {
					mToggleHelper.collapseFragment();
				}
			});		
		}
	}
	
	public void onShow() {
		if (isAdded() && !ExplorerApplication.isInvalidLicense(getActivity())) {
			// The host is made visible before the show animation starts so the animated view can
			// be seen.
			mToggleHelper.showFragment();
			ViewAnimator.show(getActivity(), getView(), DIRECTION.LEFT);
		}
	}
	
	public boolean isShowing() {
		return mShown;
	}
	
	public boolean isCollapsing() {
		return !mShown;
	}
	
	/**
	 * The view whose visibility is toggled. When it is null, collapseFragment and showFragment
	 * change nothing.
	 */
	protected abstract View getHostView();
	
	protected abstract boolean isCollapsible();
	
	protected abstract boolean shouldHideCollapseBtn();
	
	protected class ToggleHelper implements OnClickListener {
		private View mFragmentHolder;
		private CollapseHolderFragment mCollapseHolderFragment;
		
		void setup() {			
			ImageButton toggleFragmentBtn = (ImageButton) find(getView(), R.id.btn_toggle_fragment);
			boolean shouldHideCollapse = shouldHideCollapseBtn();
			// Layouts without btn_toggle_fragment skip the button wiring. Collapse and show can
			// still be called directly.
			if (toggleFragmentBtn != null) {
				toggleFragmentBtn.setVisibility(shouldHideCollapse? View.GONE : View.VISIBLE);
				toggleFragmentBtn.setOnClickListener(this);			
			}
			mCollapseHolderFragment = (CollapseHolderFragment) findFragmentByTag(CollapseHolderFragment.FRAGMENT_TAG);
			mFragmentHolder = getHostView();		
			mShown = true;
		}

		@Override
		public void onClick(View v) {	
			// The license check comes first, so with an invalid license a click only opens the
			// dialog and mShown is not consulted.
			if (ExplorerApplication.isInvalidLicense(getActivity())) {
				AppUtils.showGoProDialog(getActivity(), R.string.pro_alert);
			} else if (mShown) {
				onCollapse();							
			} else {		
				onShow();
			}
		}
		
		protected void collapseFragment() {	
			if (isAdded() && mFragmentHolder != null) {						
				// Registering with the holder makes the holder's own host visible. Then this
				// fragment's host is hidden.
				mCollapseHolderFragment.addCollapsed(CollapsibleFragment.this);
				mFragmentHolder.setVisibility(View.GONE);
				mShown = false;
			}
		}
		
		protected void showFragment() {						
			if (isAdded() && mFragmentHolder != null) {		
				mFragmentHolder.setVisibility(View.VISIBLE);				
				mShown = true;
			}
		} 
	}
}
