package com.mivavan.explorer.ui.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.adapter.ExplorerSubAdapter;
import com.mivavan.explorer.ui.adapter.RecyclablePagerAdapter;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFactory;
import com.mivavan.explorer.ui.view.ExplorerListView;
import com.mivavan.explorer.utils.FileUtils;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Pages over the ancestor chain of the current entry. Each page lists one level and is given the
 * next level as well.
 */
class ParentExplorerFragment$ExplorerPagerAdapter extends RecyclablePagerAdapter implements ViewPager.OnPageChangeListener {
	final ParentExplorerFragment fragment;

	ParentExplorerFragment$ExplorerPagerAdapter(ParentExplorerFragment fragment) {
		this.fragment = fragment;
	}

	ArrayList mHierachy = new ArrayList();

	private int mCurrentPage = -1;

	// The next level each page was given in getView, keyed by page view.
	private final WeakHashMap mChildren = new WeakHashMap();

	final void load(ExplorerEntry file) {
		if (fragment.mCurrentDragDropList != null) {
			ExplorerSubAdapter adapter = (ExplorerSubAdapter) fragment.mCurrentDragDropList.getAdapter();
			// If the last page already lists the entry, it is highlighted there instead of
			// reloading the chain.
			if (mCurrentPage == getCount() - 1 && adapter.contains(file)) {
				((ExplorerSubAdapter) findDisplayed().getAdapter()).highLight(file);
				return;
			}
		}

		// Only browsable entries, or entries viewable inline rather than full screen, reload the
		// chain. Any other entry leaves the pager unchanged.
		if (file.canBrowse(fragment.getActivity())
				|| (ViewerFactory.isViewable(fragment.getActivity(), file) && !ViewerFactory.shouldOpenFullView(
						fragment.getActivity(), file))) {
			FileUtils.getParentsAsync(fragment.getActivity(), file,
					new ParentExplorerFragment$ExplorerPagerAdapter$1(this, file));
		}
	}

	/**
	 * Pages carry their position as the view id (set in getView). Returns null if no child has the
	 * id of the current page.
	 */
	public ExplorerListView findDisplayed() {
		for (int i = 0; i < fragment.mViewPager.getChildCount(); ++i) {
			if (fragment.mViewPager.getChildAt(i).getId() == mCurrentPage) {
				return (ExplorerListView) fragment.mViewPager.getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		// With two or more levels, the deepest level gets no page of its own; it is shown inside
		// the page before it. For example, 4 levels give 3 pages.
		int count = mHierachy.size();
		switch (count) {
		case 0:
		case 1:
			return count;
		}
		return count - 1;
	}

	@Override
	public int getItemPosition(Object object) {
		Object file = ((View) object).getTag();
		// A page keeps its place only if its entry is still in the new chain and is followed by
		// the same next level; otherwise it is rebuilt.
		int index = mHierachy.indexOf(file);
		Object child = index >= 0 && index + 1 < mHierachy.size() ? mHierachy.get(index + 1) : null;
		Object shown = mChildren.get(object);
		if (index >= 0 && (child == null ? shown == null : child.equals(shown))) {
			return POSITION_UNCHANGED;
		} else
			return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		int count = mHierachy.size();
		switch (count) {
		case 0:
		case 1:
			return fragment.getString(R.string.explorer);
		}

		// Positions beyond the chain get an empty title.
		if (position >= count) {
			return "";
		} else
			return ((ExplorerEntry) mHierachy.get(position)).getName();
	}

	@Override
	public View getView(View convertView, int position) {
		ExplorerSubAdapter adapter;
		if (convertView == null) {
			ExplorerListView list = (ExplorerListView) fragment.mInflater.inflate(R.layout.viewflow_item_hierachy, null);
			adapter = new ExplorerSubAdapter(fragment.getActivity());
			adapter.setAdapterView(list);
			list.setAdapter(adapter);
			list.setOnItemClickListener(fragment);
			convertView = list;
		} else {
			adapter = (ExplorerSubAdapter) ((ExplorerListView) convertView).getAdapter();
		}
		if (position != -1) {
			// A single level is shown alone. Otherwise each page receives its own level and the
			// next one, which is why getCount drops one page.
			if (mHierachy.size() <= 1)
				adapter.setCurrentDirectory((ExplorerEntry) mHierachy.get(position));
			else
				adapter.SetCurrentDirectory((ExplorerEntry) mHierachy.get(position),
						(ExplorerEntry) mHierachy.get(position + 1));
		}
		// The id lets findDisplayed find the page by position, and the tag lets getItemPosition
		// match it against the chain.
		convertView.setId(position);
		convertView.setTag(mHierachy.get(position));
		mChildren.put(convertView, mHierachy.size() > position + 1 ? mHierachy.get(position + 1) : null);

		return convertView;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// findDisplayed reads mCurrentPage, so the page must be recorded first.
		mCurrentPage = position;
		fragment.mCurrentDragDropList = findDisplayed();
	}

}
