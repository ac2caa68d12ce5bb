/*
 * Shows the chain of entries leading to the current file as swipeable list pages, with tabs titled
 * by entry name. When the shared retain fragment reports a loaded entry, the pager adapter fetches
 * its parents in the background, swaps in the new chain and jumps to the last page. Clicking a row
 * loads that entry through the same retain fragment. The page on screen is the drag-and-drop list:
 * when a gesture starts it is registered as a drop target with hover and drop listeners. A drop
 * onto a row hands the chosen action and files to the executor fragment.
 */
package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.utils.ResourceHelper;
import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.IOnFileLoadListener;
import com.mivavan.explorer.ui.adapter.ExplorerSubAdapter;
import com.mivavan.explorer.ui.gesture.GestureArgs;
import com.mivavan.explorer.ui.gesture.GestureSource;
import com.mivavan.explorer.ui.gesture.GestureTarget;
import com.mivavan.explorer.ui.gesture.listener.GestureListener;
import com.mivavan.explorer.ui.view.ExplorerListView;
import com.mivavan.explorer.utils.ResourceHelper.Themes;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.utils.SuperToast;
import com.mivavan.explorer.ui.adapter.RecyclablePagerAdapter;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFactory;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.ui.gesture.listener.GestureInOutListener;
import com.mivavan.explorer.ui.adapter.ExplorerBaseAdapter;
import com.mivavan.explorer.ui.gesture.GestureTempView;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.engine.ExplorerDragArgs;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class ParentExplorerFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		IOnFileLoadListener, GestureListener {

	private ExplorerRetainFragment mExplorerRetainer;

	ActionExcutorFragment mExcutorFragment;

	ViewPager mViewPager;

	LayoutInflater mInflater;

	private DragDropFragment mDragDropFragment;

	/**
	 * Set only in onPageSelected, so it stays null until a page is selected. It becomes null again
	 * if findDisplayed finds no matching page.
	 */
	ExplorerListView mCurrentDragDropList = null;

	/**
	 * The entry last reported through onLoad. ParentsCallback ignores results for any other entry.
	 */
	ExplorerEntry mCurrentFile = null;
	private ExplorerPagerAdapter mPagerAdapter;

	private GestureInOutListenerImpl mGestureInOutListener = new GestureInOutListenerImpl(this);
	private GestureListenerImpl mGestureListener = new GestureListenerImpl(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The retainer and the drag-drop fragment are used right away without null checks, so both
		// must already be added under these tags. The executor is used only later, on a drop.
		mExplorerRetainer = (ExplorerRetainFragment) findFragmentByTag("ExplorerRetainFragment");
		mExcutorFragment = (ActionExcutorFragment) findFragmentByTag("ActionExcutorFragment");
		mDragDropFragment = (DragDropFragment) findFragmentByTag("DragDropFragment");
		mExplorerRetainer.addFileLoadListener(this);

		mDragDropFragment.addGestureListener(this);

		// The adapter also listens for page changes, so it can track which page is the current
		// drag-drop list.
		mPagerAdapter = new ExplorerPagerAdapter(this);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPagerAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = null;
		// Inflates with the drawer theme from preferences. If building the themed context fails,
		// the plain inflater is used. getView reuses mInflater for every page.
		try {
			mInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), ExplorerPreference
					.getDrawerThemeResId(getActivity())));
		} catch (Throwable e) {
			mInflater = inflater;
			e.printStackTrace();
		}

		mViewPager = (ViewPager) mInflater.inflate(R.layout.fragment_parent, null);
		PagerTabStrip tabStrip = (PagerTabStrip) mViewPager.findViewById(R.id.pager_title_strip);
		// The color is read from the original inflater's context, not the themed one.
		int color = ResourceHelper.Themes.getThemeColor(inflater.getContext(), R.attr.highlightBgColor);
		tabStrip.setTabIndicatorColor(color);
		tabStrip.setTextColor(color);
		return mViewPager;
	}

	@Override
	public void onGestureEnd(GestureSource source) {
		// Detaches the listeners set in onGestureStart. This does not remove the list from the
		// observer's droppables.
		if (mCurrentDragDropList != null) {
			mCurrentDragDropList.setGestureListener(null);
			mCurrentDragDropList.setGestureInOutListener(null);
			mCurrentDragDropList.setGestureInOutListener(null);
		}
	}

	@Override
	public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {

	}

	@Override
	public void onGestureStart(GestureSource source, int x, int y, GestureArgs args) {
		// Does nothing until a page has been selected.
		if (mCurrentDragDropList != null) {
			mDragDropFragment.getObverser().addDroppable(mCurrentDragDropList);
			mCurrentDragDropList.setGestureObserver(mDragDropFragment.getObverser());
			// Both helpers are pointed at the current list before being attached, so hover and
			// drop act on the page shown when the gesture began.
			mGestureListener.setup(mCurrentDragDropList);
			mGestureInOutListener.setup(mCurrentDragDropList);

			mCurrentDragDropList.setGestureListener(mGestureListener);
			mCurrentDragDropList.setGestureInOutListener(mGestureInOutListener);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Marks the clicked row in its own page, then asks the retainer to load it. This fragment
		// is one of the retainer's load listeners.
		ExplorerEntry f = (ExplorerEntry) parent.getItemAtPosition(position);
		ExplorerSubAdapter adapter = (ExplorerSubAdapter) parent.getAdapter();
		adapter.toggleSelect(f);
		mExplorerRetainer.load(f);
	}

	@Override
	public void onLoad(ExplorerEntry file) {
		mCurrentFile = file;
		// mCurrentFile is set first, because the asynchronous callback compares against it.
		mPagerAdapter.load(mCurrentFile);
	}

	/**
	 * Builds the pages from the entry chain and also tracks the selected page.
	 */
	static class ExplorerPagerAdapter extends RecyclablePagerAdapter implements ViewPager.OnPageChangeListener {
		final ParentExplorerFragment fragment;

		ExplorerPagerAdapter(ParentExplorerFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Holds ExplorerEntry items. Page i lists entry i, with entry i+1 passed as its next
		 * level.
		 */
		ArrayList mHierachy = new ArrayList();

		/**
		 * -1 until a page is selected. It is compared against page view ids, which getView sets to
		 * the page position.
		 */
		private int mCurrentPage = -1;

		// The next level each page was given in getView, keyed by page view.
		private final WeakHashMap mChildren = new WeakHashMap();

		final void load(ExplorerEntry file) {
			// If the last page is shown and already lists the entry, the entry is only highlighted
			// there and no parent lookup runs.
			if (fragment.mCurrentDragDropList != null) {
				ExplorerSubAdapter adapter = (ExplorerSubAdapter) fragment.mCurrentDragDropList.getAdapter();
				if (mCurrentPage == getCount() - 1 && adapter.contains(file)) {
					((ExplorerSubAdapter) findDisplayed().getAdapter()).highLight(file);
					return;
				}
			}

			// Otherwise the chain is rebuilt only for entries that can be browsed or viewed
			// inline. Entries that open in a full viewer leave the pages as they are.
			if (file.canBrowse(fragment.getActivity())
					|| (ViewerFactory.isViewable(fragment.getActivity(), file) && !ViewerFactory.shouldOpenFullView(
							fragment.getActivity(), file))) {
				FileUtils.getParentsAsync(fragment.getActivity(), file,
						new ParentsCallback(this, file));
			}
		}

		/**
		 * Finds the attached page whose id equals mCurrentPage, and returns null if that page is
		 * not among the pager's children.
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
			int count = mHierachy.size();
			// With two or more entries, the last one gets no page of its own and appears as the
			// next level on the page before it. For example, 4 entries give 3 pages, while 0 or 1
			// entries give that many pages.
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
			// For example, with the chain [A, B, C], the page tagged A stays only if getView last
			// recorded B for it.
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
			// With zero or one entry, the tab shows the generic explorer title. Positions past the
			// list get an empty title.
			switch (count) {
			case 0:
			case 1:
				return fragment.getString(R.string.explorer);
			}

			if (position >= count) {
				return "";
			} else
				return ((ExplorerEntry) mHierachy.get(position)).getName();
		}

		@Override
		public View getView(View convertView, int position) {
			ExplorerSubAdapter adapter;
			// Only a new page is inflated and wired to the fragment for clicks. A recycled page
			// keeps its list and adapter.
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
				// With one entry, the page shows just that directory. Otherwise the next entry is
				// passed too, and getCount keeps position + 1 inside the list.
				if (mHierachy.size() <= 1)
					adapter.setCurrentDirectory((ExplorerEntry) mHierachy.get(position));
				else
					adapter.SetCurrentDirectory((ExplorerEntry) mHierachy.get(position),
							(ExplorerEntry) mHierachy.get(position + 1));
			}
			// The id lets findDisplayed match the page to mCurrentPage. The tag and the mChildren
			// entry let getItemPosition decide whether to keep the page.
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
			// The newly shown page becomes the list that receives hovers and drops at the next
			// gesture start.
			mCurrentPage = position;
			fragment.mCurrentDragDropList = findDisplayed();
		}

		/**
		 * Receives the parent chain computed in the background for one entry.
		 */
		static class ParentsCallback extends TaskCallBack.SimpleTaskCallback
		{

			final ExplorerPagerAdapter adapter;

			final ExplorerEntry file;

			ParentsCallback(ExplorerPagerAdapter adapter, ExplorerEntry file)
			{
				this.adapter = adapter;
				this.file = file;
			}

			public void onSuccess(ArrayList arraylist)
			{
				// Ignore results for a file that is no longer the current one
				if (file.equals(adapter.fragment.mCurrentFile))
				{
					// The list is replaced rather than copied. notifyDataSetChanged then makes the
					// pager re-check each page through getItemPosition.
					adapter.mHierachy = arraylist;
					adapter.notifyDataSetChanged();
					// Posted so the jump runs after the data change above has been handled.
					adapter.fragment.mViewPager.post(new ShowLastPage(this));
				}
			}

			@Override
			public void onFail(Throwable throwable)
			{
				// Only shows the error message, and the pages keep their previous chain.
				SuperToast.showError(adapter.fragment.getActivity(), throwable.getMessage());
			}

			@Override
			public void onSuccess(Object obj)
			{
				// The untyped result is cast to a list, so any other type throws.
				onSuccess((ArrayList)obj);
			}

			static class ShowLastPage implements Runnable {

				final ParentsCallback callback;

				ShowLastPage(ParentsCallback callback) {
					this.callback = callback;
				}

				@Override
				public void run() {
					// Uses the page count, not the chain size. With 4 entries this selects page 2,
					// the last one, without smooth scrolling.
					callback.adapter.fragment.mViewPager.setCurrentItem(callback.adapter.getCount() - 1, false);
				}
			}
		}
	}

	/**
	 * Hover feedback for rows of the current page during a drag. setup must run first, because
	 * every callback uses mList and mAdapter.
	 */
	static class GestureInOutListenerImpl extends GestureInOutListener.LazyGestureInOutListener
	{

		final ParentExplorerFragment fragment;
		ExplorerListView mList;
		ExplorerBaseAdapter mAdapter;
		boolean hovering = false;
		int hoverPos = ListView.INVALID_POSITION;

		GestureInOutListenerImpl(ParentExplorerFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onEnter(GestureSource source, GestureTarget view, int pX, int pY, int vX, int vY, GestureTempView tempView, GestureArgs args)
		{
			// pointToPosition gives INVALID_POSITION when the point is over no row, and the
			// adapter receives that value as is.
			int position = mList.pointToPosition(pX, pY);
			mAdapter.hover(position);
			hoverPos = position;
			hovering = true;
		}

		@Override
		public void onExit(GestureSource source, GestureTarget view, int pX, int pY, int vX, int vY, GestureTempView tempView, GestureArgs args)
		{
			// INVALID_POSITION marks no row as hovered.
			mAdapter.hover(ListView.INVALID_POSITION);
			hovering = false;
		}

		@Override
		public void onOver(GestureSource source, GestureTarget view, int pX, int pY, int vX, int vY, GestureTempView tempView, GestureArgs args)
		{
			// Rows follow the pointer only after onEnter, so moves after onExit highlight nothing.
			if (hovering)
			{
				int position = mList.pointToPosition(pX, pY);
				mAdapter.hover(position);
				hoverPos = position;
			}
		}

		public void setup(ExplorerListView dragDrop)
		{
			mList = dragDrop;
			mAdapter = (ExplorerBaseAdapter)dragDrop.getAdapter();
		}
	}

	/**
	 * Handles a drop onto a row of the current page. setup must run before it is attached.
	 */
	static class GestureListenerImpl extends GestureListener.LazyGestureListener
	{

		final ParentExplorerFragment fragment;
		ExplorerListView mList;

		GestureListenerImpl(ParentExplorerFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target)
		{
			// The args must be ExplorerDragArgs with at least one file, or the cast or the index
			// throws. Nothing happens off any row or when the first dragged entry is the target
			// itself.
			ExplorerEntry desFile = mList.getFileAt(x, y);
			ExplorerEntry srcFiles[] = ((ExplorerDragArgs)args).getFiles();
			if (desFile != null && !srcFiles[0].equals(desFile))
			{
				// The consumer is handed to FileUtils with the files, and its consume call is what
				// performs the action.
				DropConsumer consumer = new DropConsumer(this, srcFiles, desFile);
				FileUtils.excuteDrop(fragment.getActivity(), consumer, srcFiles, desFile);
			}
		}

		public void setup(ExplorerListView dragDrop)
		{
			mList = dragDrop;
		}

		static class DropConsumer implements Consumable
		{

			final GestureListenerImpl listener;

			final ExplorerEntry srcFiles[];
			final ExplorerEntry desFile;

			DropConsumer(GestureListenerImpl listener, ExplorerEntry srcFiles[], ExplorerEntry desFile)
			{
				this.listener = listener;
				this.srcFiles = srcFiles;
				this.desFile = desFile;
			}

			public boolean consume(ACTION action)
			{
				// Joins the dragged entries and the target into one array for the executor. The
				// action is always reported as consumed.
				ExplorerEntry flatten[] = FileUtils.union(srcFiles, desFile);
				listener.fragment.mExcutorFragment.doAction(action, flatten);
				return true;
			}

			@Override
			public boolean consume(Object obj)
			{
				// The untyped value is cast to ACTION, so any other type throws.
				return consume((ACTION)obj);
			}
		}
	}
}
