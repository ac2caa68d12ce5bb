/*
 * Base for panels that can be collapsed into the CollapseHolderFragment strip and shown again.
 * ToggleHelper wires up the toggle button and hides or shows the parent container, and mShown
 * tracks the state. onCollapse animates the view out and only then moves the fragment into the
 * holder, while onShow makes the container visible before animating in. Subclasses must call
 * ToggleHelper.setup once the view exists, and neither collapsing nor showing happens while
 * AdUtil.hasAd() is true.
 */
package com.mivavan.filemanager.android.ui.fragment;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.mivavan.common.pref.MCBooleanPreference;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.utils.LazyListeners;

import org.dalritro.ad.AdUtil;

public abstract class CollapsibleFragment extends BaseFragment {
	protected boolean mShown;
	protected ToggleHelper mToggleHelper;

	protected class ToggleHelper implements View.OnClickListener {
		private ImageButton mToggleFragmentBtn;
		private View mFragmentHolder;

		void setup(View rootView) {
			mToggleFragmentBtn = (ImageButton)find(rootView, R.id.btn_toggle_fragment);
			mToggleFragmentBtn.setOnClickListener(this);

			// The container is hidden rather than the fragment view, so the whole panel slot
			// disappears.
			mFragmentHolder = (View) getView().getParent();
			mShown = true;
			
			// A preference, false by default, can hide the toggle button entirely.
			if (shouldHideCollapseBtn()) {
				mToggleFragmentBtn.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			// When AdUtil.hasAd() is true, the toggle only shows a message and the state does not
			// change.
			if (AdUtil.hasAd()) {
				DialogUtil.showMessage(getActivity(), R.string.app_name, R.string.buy_to_collapse);
			} else {
				if (mShown) {
					onCollapse();
				} else {
					onShow();
				}
			}
		}

		protected void collapseFragment() {
			CollapseHolderFragment collapseHolder = (CollapseHolderFragment) findFragmentByTag(CollapseHolderFragment.FRAGMENT_TAG);
			// Adding itself to the holder makes the holder list this fragment and show the
			// holder's container.
			collapseHolder.addCollapsed(CollapsibleFragment.this);
				
			mFragmentHolder.setVisibility(View.GONE);
			mShown = false;
		}
		
		protected void showFragment() {
			mFragmentHolder.setVisibility(View.VISIBLE);
			mShown = true;
		}
	}

	public void onCollapse() {
		if (!AdUtil.hasAd()) {
			Animation anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fragment_collapsing);
			anim1.setAnimationListener(new LazyListeners.OnAnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Collapsing waits for the animation to end, so the panel is hidden only after
					// it has visibly collapsed.
					mToggleHelper.collapseFragment();
				}
			});
			getView().startAnimation(anim1);
		}
	}
	
	public void onShow() {
		if (!AdUtil.hasAd()) {
			// The container is made visible before the animation starts; otherwise the show
			// animation would run on a hidden view.
			mToggleHelper.showFragment();
			getView().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fragment_showing));
		}
	}

	public boolean isShowing() {
		return mShown;
	}

	public boolean isCollapsing() {
		return !mShown;
	}

	private boolean shouldHideCollapseBtn() {
		return new MCBooleanPreference(getActivity(), R.string.pref_key_hide_collapse).getValue(false);
	}
}
