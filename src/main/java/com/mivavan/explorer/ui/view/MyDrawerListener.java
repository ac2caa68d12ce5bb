/*
 * Drives slide indicators from drawer events: the outer listener keeps one indicator for a left
 * drawer and one for a right drawer, and the nested listener drives a single indicator from any
 * drawer. Open and close events snap an indicator to 1 or 0. Slide events map the drawer's offset
 * so that the indicator moves during only one half of the drawer's travel.
 */
package com.mivavan.explorer.ui.view;

import android.view.View;

public class MyDrawerListener
		implements android.support.v4.widget.DrawerLayout.DrawerListener {

	private View mLeftView;
	private View mRightView;
	private SlideDrawable mLeftSlider;
	private SlideDrawableReverse mRightSlider;

	public MyDrawerListener(View leftView, SlideDrawable leftSlider, View rightView,
			SlideDrawableReverse rightslider) {
		mLeftView = leftView;
		this.mLeftSlider = leftSlider;
		mRightView = rightView;
		this.mRightSlider = rightslider;

		this.mLeftSlider.setOffsetBy(0.3333333f);
		this.mRightSlider.setOffsetBy(0.3333333f);
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// Events from any drawer other than the two given views are ignored.
		if (drawerView == mLeftView) {
			mLeftSlider.setOffset(0.0f);
		} else
			if (drawerView == mRightView) {
				mRightSlider.setOffset(0.0f);
			}
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		if (drawerView == mLeftView) {
			mLeftSlider.setOffset(1.0f);
		} else
			if (drawerView == mRightView) {
				mRightSlider.setOffset(1.0f);
			}
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {

		if (drawerView == mLeftView) {

			float offset = mLeftSlider.getOffset();
			float newOffset;
			// When opening from 0, the indicator stays at 0 up to half travel, then rises as
			// (slideOffset - 0.5) * 2, so 0.75 gives 0.5, and max keeps it from dropping. When
			// closing from 1, max holds it at 1 until half travel, then min lets it fall as
			// slideOffset * 2, so 0.3 gives 0.6.
			if (slideOffset > 0.5f) {
				newOffset = Math.max(offset, Math.max(0.f, slideOffset - 0.5f) * 2);
			} else {
				newOffset = Math.min(offset, slideOffset * 2);
			}
			mLeftSlider.setOffset(newOffset);

		} else
			if (drawerView == mRightView) {

				float offset = mRightSlider.getOffset();
				float newOffset;
				if (slideOffset > 0.5f) {
					newOffset = Math.max(offset, Math.max(0.f, slideOffset - 0.5f) * 2);
				} else {
					newOffset = Math.min(offset, slideOffset * 2);
				}
				mRightSlider.setOffset(newOffset);
			}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}

	public static class DrawerIndicatorListener
			implements android.support.v4.widget.DrawerLayout.DrawerListener {

		private SlideDrawable mIndicator;

		public DrawerIndicatorListener(SlideDrawable slideDrawable) {
			this.mIndicator = slideDrawable;

			this.mIndicator.setOffsetBy(0.3333333f);
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			mIndicator.setOffset(0.0f);
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			mIndicator.setOffset(1.0f);
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			float offset = mIndicator.getOffset();
			float newOffset;
			if (slideOffset > 0.5f) {
				newOffset = Math.max(offset, Math.max(0.f, slideOffset - 0.5f) * 2);
			} else {
				newOffset = Math.min(offset, slideOffset * 2);
			}
			mIndicator.setOffset(newOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
		}
	}

}
