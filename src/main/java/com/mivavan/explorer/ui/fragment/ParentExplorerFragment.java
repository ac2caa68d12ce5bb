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

/**
 * Shows the ancestor chain of the current entry as swipeable pages, one list per level, and offers
 * the visible list as a drag-and-drop target.
 */
public class ParentExplorerFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		IOnFileLoadListener, GestureListener {

	private ExplorerRetainFragment mExplorerRetainer;

	ActionExcutorFragment mExcutorFragment;

	ViewPager mViewPager;

	LayoutInflater mInflater;

	private DragDropFragment mDragDropFragment;

	ExplorerListView mCurrentDragDropList = null;

	ExplorerEntry mCurrentFile = null;
	private ParentExplorerFragment$ExplorerPagerAdapter mPagerAdapter;

	private ParentExplorerFragment$GestureInOutListenerImpl mGestureInOutListener = new ParentExplorerFragment$GestureInOutListenerImpl(this);
	private ParentExplorerFragment$GestureListenerImpl mGestureListener = new ParentExplorerFragment$GestureListenerImpl(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These fragments are found by tag and used without null checks, so they must already be
		// attached when this runs.
		mExplorerRetainer = (ExplorerRetainFragment) findFragmentByTag("ExplorerRetainFragment");
		mExcutorFragment = (ActionExcutorFragment) findFragmentByTag("ActionExcutorFragment");
		mDragDropFragment = (DragDropFragment) findFragmentByTag("DragDropFragment");
		mExplorerRetainer.addFileLoadListener(this);

		mDragDropFragment.addGestureListener(this);

		// The adapter is also the page-change listener, which keeps mCurrentDragDropList pointing
		// at the list on screen.
		mPagerAdapter = new ParentExplorerFragment$ExplorerPagerAdapter(this);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPagerAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = null;
		try {
			// Inflates with the drawer theme. If that throws, the plain inflater is used instead.
			mInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), ExplorerPreference
					.getDrawerThemeResId(getActivity())));
		} catch (Throwable e) {
			mInflater = inflater;
			e.printStackTrace();
		}

		mViewPager = (ViewPager) mInflater.inflate(R.layout.fragment_parent, null);
		PagerTabStrip tabStrip = (PagerTabStrip) mViewPager.findViewById(R.id.pager_title_strip);
		// The colour is read from the original inflater's context, not the themed one.
		int color = ResourceHelper.Themes.getThemeColor(inflater.getContext(), R.attr.highlightBgColor);
		tabStrip.setTabIndicatorColor(color);
		tabStrip.setTextColor(color);
		return mViewPager;
	}

	@Override
	public void onGestureEnd(GestureSource source) {
		// Detaches this fragment's listeners from the visible list once a gesture ends.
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
		if (mCurrentDragDropList != null) {
			// The list is registered only when a gesture starts, so a drop lands on whichever page
			// is showing at that moment.
			mDragDropFragment.getObverser().addDroppable(mCurrentDragDropList);
			mCurrentDragDropList.setGestureObserver(mDragDropFragment.getObverser());
			mGestureListener.setup(mCurrentDragDropList);
			mGestureInOutListener.setup(mCurrentDragDropList);

			mCurrentDragDropList.setGestureListener(mGestureListener);
			mCurrentDragDropList.setGestureInOutListener(mGestureInOutListener);
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ExplorerEntry f = (ExplorerEntry) parent.getItemAtPosition(position);
		ExplorerSubAdapter adapter = (ExplorerSubAdapter) parent.getAdapter();
		// Toggles the selection, then loads the entry. The resulting chain arrives through onLoad.
		adapter.toggleSelect(f);
		mExplorerRetainer.load(f);
	}

	@Override
	public void onLoad(ExplorerEntry file) {
		// Stored before loading so that async results for older entries can be discarded.
		mCurrentFile = file;
		mPagerAdapter.load(mCurrentFile);
	}
}
