package com.mivavan.explorer.ui.fragment;

class ParentExplorerFragment$ExplorerPagerAdapter$1$1 implements Runnable {

	final ParentExplorerFragment$ExplorerPagerAdapter$1 callback;

	ParentExplorerFragment$ExplorerPagerAdapter$1$1(ParentExplorerFragment$ExplorerPagerAdapter$1 callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// Jumps to the last page without animation. This is posted so it runs after the pager has
		// rebuilt its pages.
		callback.adapter.fragment.mViewPager.setCurrentItem(callback.adapter.getCount() - 1, false);
	}
}
