/*
 * Shows the ancestor chain of the most recently loaded explorer entry as a horizontally paged set
 * of directory lists, with a circle indicator following the scroll. Sibling fragments found by tag
 * in onActivityCreated supply loaded entries through onLoad, run file actions and coordinate drag
 * and drop, so they must already be attached by then. onLoad caches the entry and, only while this
 * fragment is showing, has the pager adapter fetch parents asynchronously and jump to the deepest
 * page; onShow replays the cached entry. Drag gestures are attached to whichever page list is
 * currently displayed, and a drop becomes either a context menu or a confirmed action on the
 * dragged and target entries.
 */
package com.mivavan.filemanager.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.ExplorerArrayUltil;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerDragArgs;
import com.mivavan.filemanager.android.engine.IOnActionConfirmListener;
import com.mivavan.filemanager.android.engine.IOnActionListener;
import com.mivavan.filemanager.android.engine.IOnFileLoadListener;
import com.mivavan.filemanager.android.ui.adapter.ExplorerBaseAdapter;
import com.mivavan.filemanager.android.ui.adapter.ExplorerSubAdapter;
import com.mivavan.filemanager.android.ui.adapter.RecyclablePagerAdapter;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.fragment.viewer.ViewerFactory;
import com.mivavan.filemanager.android.ui.view.ExplorerListView;
import com.mivavan.filemanager.utils.FileUtils;
import com.mivavan.filemanager.utils.ResourceHelper;

import java.util.ArrayList;

import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTarget;
import vn.lmchanh.lib.widget.gesture.GestureTempView;
import vn.lmchanh.lib.widget.gesture.listener.GestureInOutListener;
import vn.lmchanh.lib.widget.gesture.listener.GestureListener;
import vn.lmchanh.lib.widget.viewflow.ViewPagerCircleIndicator;

public class ParentExplorerFragment extends CollapsibleFragment implements
		IOnFileLoadListener, AdapterView.OnItemClickListener, GestureListener {
	public static final String FRAGMENT_TAG = "ParentExplorerFragment";

	private ViewPager mViewPager;
	private ExplorerPagerAdapter mPagerAdapter;
	private ViewPagerCircleIndicator mIndic;

	/**
	 * Found by tag in onActivityCreated and null before that; the casts assume the tagged
	 * fragments have these types.
	 */
	private ExplorerRetainFragment mExplorerRetainer;
	 private ActionExcutorFragment mExcutorFragment;
	private DragDropFragment mDragDropFragment;

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	 Bundle savedInstanceState) {
	 View root = inflater.inflate(R.layout.fragment_parent, null);
	
	 mViewPager = (ViewPager) find(root, R.id.pager_parent_explorer);
	 mIndic = (ViewPagerCircleIndicator) find(root, R.id.pager_indic);
	
	 return root;
	 }
	
	 @Override
	 public void onActivityCreated(Bundle savedInstanceState) {
	 super.onActivityCreated(savedInstanceState);

	 /**
	 * find fragments
	 */
	 mExplorerRetainer = (ExplorerRetainFragment) findFragmentByTag("ExplorerRetainFragment");
	 mExcutorFragment = (ActionExcutorFragment) findFragmentByTag("ActionExcutorFragment");
	 mDragDropFragment = (DragDropFragment)
	 findFragmentByTag("DragDropFragment");

	 // The retainer reports loaded entries to this fragment through onLoad.
	 mExplorerRetainer.addFileLoadListener(this);

	 mPagerAdapter = new ExplorerPagerAdapter();
	 mViewPager.setAdapter(mPagerAdapter);
	
	 // The adapter also listens for page changes so it can track the selected page and drive the
	 // indicator.
	 mViewPager.setOnPageChangeListener(mPagerAdapter);
	 mIndic.setViewGroup(mViewPager);
	 mIndic.setColor(ResourceHelper.getThemeColor(getActivity(),
	 R.attr.explorerHighLightColor));
	 mIndic.setRadius(getResources().getDimension(R.dimen.flow_indic_radius));
	
	 mToggleHelper = new ToggleHelper();
	 mToggleHelper.setup(getView());
	 }
	
	 @Override
	 public void postSetup() {
	 super.postSetup();

	 // Uses mDragDropFragment, so it relies on onActivityCreated having run first.
	 mDragDropFragment.addGestureListener(this);
	 }

	 @Override
	 public void onShow() {
	 super.onShow();
	 // Replays an entry that arrived while hidden, because onLoad skips pager work when the
	 // fragment is not showing.
	 if (mCurrentFile != null)
	 onLoad(mCurrentFile);
	 }
	
	 /**
	  * List of the selected page, set in onPageSelected; used to skip redundant loads and as the
	  * drop target for gestures. Null until a page is selected.
	  */
	 private ExplorerListView mCurrentDragDropList = null;
	 /**
	  * Latest entry passed to onLoad; async parent results for any other entry are discarded.
	  */
	 private ExplorerEntry mCurrentFile = null;

	@Override
	 public void onLoad(ExplorerEntry file) {
		mCurrentFile = file;
		
		if (isShowing())
			mPagerAdapter.load(mCurrentFile);
	 }
		/**
		 * Actions chosen from the menu are applied only to the first entry passed back.
		 */
		private void showContextMenu(ExplorerEntry file) {

			DialogUtil.showContextMenu(file, getActivity(),
					new IOnActionListener() {

						@Override
						public void onAction(int actionId, ExplorerEntry... files) {
							mExcutorFragment.doAction(actionId, files[0]);
						}
					});
		}

		@Override
		public void onItemClick(AdapterView<?> list, View view, int pos, long id) {

			// Marks the tapped entry in that page's adapter, then hands it to the retainer, with
			// which this fragment is registered as a file load listener.
			ExplorerEntry file = (ExplorerEntry) list.getItemAtPosition(pos);
			((ExplorerSubAdapter) list.getAdapter()).toggleSelect(file);
			mExplorerRetainer.load(file);
		}

		

		private class ExplorerPagerAdapter extends RecyclablePagerAdapter implements
				ViewPager.OnPageChangeListener {

			/**
			 * Ancestor chain from FileUtils.getParentsAsync, replaced as a whole on each
			 * successful load; each page is built from a consecutive pair of entries.
			 */
			private ArrayList<ExplorerEntry> mHierachy = new ArrayList<ExplorerEntry>();
			/**
			 * Index of the selected page, -1 before any selection; compared with child view ids in
			 * findDisplayed.
			 */
			private int mCurrentPage = -1;

			private void load(final ExplorerEntry file) {
				// skip when the last page already shows this entry
				if (mCurrentDragDropList != null) {
					ExplorerSubAdapter currentDisplay = (ExplorerSubAdapter) mCurrentDragDropList.getAdapter();
					
					// Only the last page counts: if it already lists the entry, nothing reloads.
					// With 3 pages, mCurrentPage 2 qualifies and 1 does not.
					boolean isCurrentExtended = mCurrentPage == getCount() - 1;
					if (isCurrentExtended && currentDisplay.contains(file)) {
						
						return;
					}
				}
				
				// Only browsable entries, or entries a viewer can show without a full view,
				// trigger a parent fetch; any other entry leaves the pages unchanged.
				if (file.canBrowse()
						|| (ViewerFactory.isViewable(file) && !ViewerFactory
								.shouldOpenFullView(getActivity(), file)))
					
					FileUtils.getParentsAsync(getActivity(), file,
						new TaskCallBack.SimpleTaskCallback<ArrayList<ExplorerEntry>>() {
		
							@Override
							public void onSuccess(
									ArrayList<ExplorerEntry> result) {
								// Ignores the result if another entry was loaded while the fetch
								// ran, so an older, slower fetch cannot overwrite a newer
								// hierarchy.
								if (file.equals(mCurrentFile)) {
									mHierachy = result;
									notifyDataSetChanged();
									// Posted to run later on the UI thread, after
									// notifyDataSetChanged; selecting the last page without
									// animation lands on the deepest directory.
									mViewPager.post(new Runnable() {
										
										@Override
										public void run() {
											mIndic.setCount(getCount());
											mViewPager.setCurrentItem(getCount() - 1,
													false);
										}
									});
								}
							}
		
							@Override
							public void onFail(Throwable exception) {
								DialogUtil.showToast(getActivity(),
										exception.getMessage());
							}
						});
					
			}
			@Override
			public int getCount() {
				// A chain of n entries gives n-1 pages, since each page shows a directory with its
				// child passed along; one entry gives one page, none gives zero. Example: [root,
				// sdcard, Music] gives 2 pages, root with sdcard and sdcard with Music.
				switch (mHierachy.size()) {
				case 0:
				case 1:
					return mHierachy.size();
				default:
					return mHierachy.size() - 1;
				}
			}

			@Override
			public View getView(View convertView, int position) {
				ExplorerSubAdapter adapter;
				// A new page gets its own list and ExplorerSubAdapter; a recycled view reuses the
				// adapter already attached to it.
				if (convertView == null) {
					ExplorerListView list = (ExplorerListView) LayoutInflater.from(
							getActivity()).inflate(R.layout.viewflow_item_hierachy,
							null);
					adapter = new ExplorerSubAdapter(getActivity());
					adapter.setAdapterView(list);
					list.setAdapter(adapter);
					list.setOnItemClickListener(ParentExplorerFragment.this);
					convertView = list;
				} else {
					ExplorerListView list = (ExplorerListView) convertView;
					adapter = (ExplorerSubAdapter) list.getAdapter();
				}
		
				if (position != -1) {
					// With one entry there is no following entry to pass; otherwise position + 1
					// exists because getCount is size - 1.
					if (mHierachy.size() <= 1)
						adapter.SetCurrentDirectory(mHierachy.get(position));
					else
						adapter.SetCurrentDirectory(mHierachy.get(position),
								mHierachy.get(position + 1));
				}
				// The id records the page index for findDisplayed, and the tag records the
				// directory for getItemPosition.
				convertView.setId(position);
				convertView.setTag(mHierachy.get(position));
				return convertView;
			}

			@Override
			public int getItemPosition(Object object) {
				// PagerAdapter convention: -1 (POSITION_UNCHANGED) keeps a page whose directory is
				// still in the new chain, while -2 (POSITION_NONE) tells the pager to remove it
				// after notifyDataSetChanged.
				return mHierachy.contains(((View) object).getTag())?-1:-2;

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int selectedPosition, float arg1, int offset) {
				// Turns page index plus pixel offset into an absolute scroll: width 480, page 1,
				// offset 120 gives 600.
				int scroll = mViewPager.getWidth() * selectedPosition + offset;
				mIndic.onScrolled(scroll);
			}

			@Override
			public void onPageSelected(int selectedPosition) {
				
				mCurrentPage = selectedPosition;
				// Refreshed on every selection so load and the gesture handlers use the list
				// actually on screen.
				mCurrentDragDropList = findDisplayed();
				mIndic.onPageSwitch(selectedPosition);
				
			}

			public ExplorerListView findDisplayed() {
				ExplorerListView currentDragDropList = null;
				int count = 0;
				for (int i = 0; i < mViewPager.getChildCount(); i++) {
					// The first loop only counts matching children for the log; the second returns
					// the first child whose id equals the selected page, or null if none is
					// attached.
					if (mViewPager.getChildAt(i).getId() == mCurrentPage)
						count++;
				}
				Log.e("DEVLOG","SHOWING: " +  count);
				for (int i = 0; i < mViewPager.getChildCount(); i++) {
					if (mViewPager.getChildAt(i).getId() == mCurrentPage) {
						currentDragDropList = (ExplorerListView) mViewPager
								.getChildAt(i);
						break;
					}
				}
				
				return currentDragDropList;
			}

		}

		// DROP GESTURE LISTENERS
		@Override
		public void onGestureStart(GestureSource source, int x, int y,
				GestureArgs args) {
			// Only the displayed list becomes a drop target; with no page selected nothing is
			// registered.
			if (mCurrentDragDropList != null) {
				mDragDropFragment.getObverser().addDroppable(
						mCurrentDragDropList);
				mCurrentDragDropList.setGestureObserver(mDragDropFragment
						.getObverser());

				// Setup must come before attaching, since the listeners read mList and mAdapter
				// during the gesture.
				mGestureListener.setup(mCurrentDragDropList);
				mGestureInOutListener.setup(mCurrentDragDropList);

				mCurrentDragDropList.setGestureListener(mGestureListener);
				mCurrentDragDropList.setGestureInOutListener(mGestureInOutListener);
			}
		}

		@Override
		public void onGestureExcute(GestureSource source, int x, int y,
				GestureArgs args, GestureTarget target) {
		}

		@Override
		public void onGestureEnd(GestureSource source) {
			// Detaches the listeners so the list stops reacting once the gesture ends.
			if (mCurrentDragDropList != null) {
				mCurrentDragDropList.setGestureListener(null);
				mCurrentDragDropList.setGestureInOutListener(null);
				mCurrentDragDropList.setGestureInOutListener(null);
			}
		}

		private GestureInOutListenerImpl mGestureInOutListener = new GestureInOutListenerImpl();

		private class GestureInOutListenerImpl extends GestureInOutListener.LazyGestureInOutListener {
			ExplorerListView mList;
			ExplorerBaseAdapter mAdapter;
			/**
			 * Set on enter and cleared on exit; onOver updates the hover only while it is true.
			 */
			boolean hovering = false;
			int hoverPos = -1;

			public void setup(ExplorerListView list) {
				mList = list;
				mAdapter = (ExplorerBaseAdapter) list.getAdapter();
			}

			@Override
			public void onOver(GestureSource source, GestureTarget destDraggable,
					int x, int y, int xOffset, int yOffset,
					GestureTempView tmpView, GestureArgs args) {
				if (hovering) {
					// pointToPosition gives -1 when the point is not over a row, the same value
					// onExit passes to clear the hover.
					hoverPos = mList.pointToPosition(x, y);
					mAdapter.hover(hoverPos);
				}
			}

			@Override
			public void onExit(GestureSource source, GestureTarget destDraggable,
					int x, int y, int xOffset, int yOffset,
					GestureTempView tmpView, GestureArgs args) {
				mAdapter.hover(-1);
				hovering = false;
			}

			@Override
			public void onEnter(GestureSource source, GestureTarget destDraggable,
					int x, int y, int xOffset, int yOffset,
					GestureTempView tmpView, GestureArgs args) {
				hoverPos = mList.pointToPosition(x, y);
				mAdapter.hover(hoverPos);
				hovering = true;
			}

		}

		private GestureListenerImpl mGestureListener = new GestureListenerImpl();

		private class GestureListenerImpl extends GestureListener.LazyGestureListener {
			ExplorerListView mList;

			public void setup(ExplorerListView list) {
				mList = list;
			}

			@Override
			public void onGestureExcute(GestureSource source, int x, int y,
					GestureArgs args, GestureTarget target) {

				// Only explorer drags carry entries; any other gesture args are ignored.
				if (args instanceof ExplorerDragArgs) {

					final ExplorerEntry desFile = mList.getFileAt(x, y);
					final ExplorerEntry[] srcFiles = ((ExplorerDragArgs) args)
							.getFiles();

					if (desFile != null) {
						// Dropping a single entry back onto itself in the same source opens its
						// context menu instead of starting an action.
						if (target == source && srcFiles.length == 1
								&& srcFiles[0].equals(desFile))
							showContextMenu(desFile);
						else {
							IOnActionConfirmListener confirmListner = new IOnActionConfirmListener() {
								@Override
								public void onAction(int actionID) {
									// The destination is combined with the dragged entries so the
									// executor receives sources and target in one array.
									ExplorerEntry[] params = ExplorerArrayUltil
											.union(srcFiles,
													new ExplorerEntry[] { desFile });
									mExcutorFragment.doAction(actionID, params);
								}
							};

							// The action runs only if the user confirms in this dialog, through
							// confirmListner.
							DialogUtil.showDragAndDropConfirmDialog(
									getActivity(), confirmListner, srcFiles,
									desFile);

						}
					}
				}
			}
		}

}
