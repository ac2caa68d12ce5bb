/*
 * Shows the bookmarked entries in a list that it loads from a BookmarkRootEntry and keeps in a
 * checkbox-capable adapter. Tapping a row hands that entry to the retained explorer fragment to
 * load. The overflow button opens a quick-action menu for selecting, clearing and removing
 * bookmarks, and sends bookmark changes to the action executor fragment. The fragment registers
 * itself with that executor as an action listener, so add, remove, clear and reload actions reach
 * onAction and update the adapter. When drag and drop is enabled, the list and its empty-text view
 * both become drop targets, and entries dropped from other sources become add-bookmark actions.
 */
package com.mivavan.filemanager.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerDragArgs;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.IOnActionListener;
import com.mivavan.filemanager.android.engine.ThumbGenerator;
import com.mivavan.filemanager.android.engine.database.ExplorerDatabase;
import com.mivavan.filemanager.android.engine.filesystem.special.BookmarkRootEntry;
import com.mivavan.filemanager.android.ui.adapter.ExplorerCheckBoxAdapter;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.view.ExplorerListView;
import com.mivavan.filemanager.utils.ResourceHelper;

import java.io.IOException;

import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTarget;
import vn.lmchanh.lib.widget.gesture.GestureTempView;
import vn.lmchanh.lib.widget.gesture.dragdrop.DragDropObverser;
import vn.lmchanh.lib.widget.gesture.listener.GestureInOutListener;
import vn.lmchanh.lib.widget.gesture.listener.GestureListener;
import vn.lmchanh.lib.widget.gesture.widget.GestureTextView;
import vn.lmchanh.lib.widget.quickaction.gallery.ActionItem;
import vn.lmchanh.lib.widget.quickaction.gallery.QuickAction;

public class BookmarkFragment extends CollapsibleFragment implements AdapterView.OnItemClickListener, IOnActionListener, View.OnClickListener {

	public static final String FRAGMENT_TAG = "BookmarkFragment";

	protected ExplorerListView mBookmarkList;

	protected GestureTextView mEmptyText;

	protected BookmarkAdapter mBookmarkAdapter;

	private ExplorerRetainFragment mExplorerRetainer;

	private ActionExcutorFragment mExcutorFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_bookmark, null);
		mBookmarkList = (ExplorerListView) root.findViewById(R.id.list_file_list);
		mEmptyText = (GestureTextView) root.findViewById(R.id.text_empty_bookmark);
		// The empty-text view replaces the list when there are no bookmarks. It is also registered
		// as a drop target later, so a drop still lands while the list is empty.
		mBookmarkList.setEmptyView(mEmptyText);
		
		root.findViewById(R.id.btn_more).setOnClickListener(this);
		return root;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerForContextMenu(mBookmarkList);
		
		// The adapter keeps a reference to the list so its thumbnail callback can map each loaded
		// thumbnail to a visible row.
		mBookmarkAdapter = new BookmarkAdapter(getActivity());
		mBookmarkAdapter.setAdapterView(mBookmarkList);
		mBookmarkList.setAdapter(mBookmarkAdapter);
		mBookmarkList.setOnItemClickListener(this);		

		mBookmarkAdapter.loadBookmarks();
		
		// This must run after the view exists, because ToggleHelper.setup reads
		// getView().getParent() as the container to hide and show.
		mToggleHelper = new ToggleHelper();
		mToggleHelper.setup(getView());
	}
	
	
	@Override
	public void postSetup() {
		// Both lookups depend on those fragments having been added under these exact tags. open
		// and the menu actions use the results, so they rely on postSetup having run first.
		mExplorerRetainer = (ExplorerRetainFragment) getFragmentManager().findFragmentByTag("ExplorerRetainFragment");
		mExcutorFragment = (ActionExcutorFragment) getFragmentManager().findFragmentByTag("ActionExcutorFragment");
		// Registers this fragment with the executor; the actions it handles come in through
		// onAction below.
		mExcutorFragment.addActionListener(this);
		
		setupDragDrop();
	}

	private void setupDragDrop() {
		// When the preference is off, nothing is wired up and neither view is registered as a
		// droppable.
		if (ExplorerPreference.getInstance().isEnableDragAndDrop()) {
			final int normalResId = R.color.transparent;
			// The theme backgrounds are resolved once here and captured by the listeners below.
			// The indicator marks the drop zone during a drag, and the hover background marks the
			// target under the pointer.
			final int dragDropIndicResId = ResourceHelper.getThemeResourceId(getActivity(), R.attr.dragDropIndicBackground);
			final int hoverResId = ResourceHelper.getThemeResourceId(getActivity(), R.attr.itemHoverBackground);
			
			DragDropFragment dragDropFragment = (DragDropFragment) getFragmentManager().findFragmentByTag(DragDropFragment.FRAGMENT_TAG);
			GestureListener gestureListener = new GestureListener.LazyGestureListener() {
				@Override
				public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {
					// Only explorer drags carry entries. Drops whose source is the bookmark list
					// itself do nothing, and drops from any other source request an add-bookmark
					// action for the dragged entries.
					if (args instanceof ExplorerDragArgs) {
						ExplorerEntry[] srcFiles = ((ExplorerDragArgs)args).getFiles();
						if (source == mBookmarkList) {
						} else {
							mExcutorFragment.doAction(R.id.action_add_bookmark, srcFiles);
						}
						
					}
				}
			};
			
			GestureListener startEndListener = new GestureListener.LazyGestureListener() {
				// When a drag from another source starts, the list and the empty text are tinted
				// and the empty text is changed to a drop prompt. onGestureEnd reverses all three
				// changes.
				@Override
				public void onGestureStart(GestureSource source, int x, int y, GestureArgs args) {
					if (source == mBookmarkList) {
					} else {
						mBookmarkList.setBackgroundResource(dragDropIndicResId);
						mEmptyText.setBackgroundResource(dragDropIndicResId);
						mEmptyText.setText(R.string.drop_to_bookmark);
					}
				}

				@Override
				public void onGestureEnd(GestureSource source) {
					if (source == mBookmarkList) {
					} else {
						mBookmarkList.setBackgroundResource(normalResId);
						mEmptyText.setBackgroundResource(normalResId);
						mEmptyText.setText(R.string.empty);
					}
				}
			};
			
			GestureInOutListener inOutListener = new GestureInOutListener.LazyGestureInOutListener() {
				// While a foreign drag is over a target, the target takes the hover background.
				// onExit restores the drop indicator rather than the normal background, because
				// the drag is still in progress.
				@Override
				public void onEnter(GestureSource source, GestureTarget target, int localX, int localY, int x, int y, GestureTempView tempView, GestureArgs args) {
					if (source == mBookmarkList) {
					} else {
						((View)target).setBackgroundResource(hoverResId);
					}
				}
				
				@Override
				public void onExit(GestureSource source, GestureTarget target, int localX, int localY, int x, int y, GestureTempView tempView, GestureArgs args) {
					if (source == mBookmarkList) {
					} else {
						((View)target).setBackgroundResource(dragDropIndicResId);
					}
				}
			};
			
			// Both views share the same in/out and execute listeners, so the list and the empty
			// text react identically to a drop.
			mBookmarkList.setGestureInOutListener(inOutListener);
			mEmptyText.setGestureInOutListener(inOutListener);

			dragDropFragment.addGestureListener(startEndListener);
			DragDropObverser obverser = dragDropFragment.getObverser();

			obverser.addDroppable(mBookmarkList);
			obverser.addDroppable(mEmptyText);

			// The observer is attached to the list only; the empty text is registered just as a
			// droppable and given the execute listener.
			mBookmarkList.setGestureObserver(obverser);
			mBookmarkList.setGestureListener(gestureListener);
			mEmptyText.setGestureListener(gestureListener);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> view, View item, int pos, long id) {
		ExplorerEntry file = (ExplorerEntry) view.getItemAtPosition(pos);
		open(file);
	}

	protected void open(ExplorerEntry file) {
		mExplorerRetainer.load(file);
	}

	@Override
	public void onAction(int actionId, ExplorerEntry... files) {
		// Force reload clears the adapter first because loadBookmarks appends with addAll, which
		// would otherwise duplicate the entries already listed.
		if (actionId == R.id.action_add_bookmark) {
			mBookmarkAdapter.add(files);
			
		} else if (actionId == R.id.action_remove_bookmark) {
			mBookmarkAdapter.remove(files);
			
		} else if (actionId == R.id.action_clear_bookmark) {
			mBookmarkAdapter.clear();
			
		} else if (actionId == R.id.action_force_reload_bookmark) {
			mBookmarkAdapter.clear();
			mBookmarkAdapter.loadBookmarks();
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_more) {
			showAction(v);
			
		}
	}
	
	/**
	 * Menu positions follow the order in which items are added: 0 select all, 1 unselect all, 2
	 * invert, 3 the divider (no case), 4 clear bookmarks, 5 remove selected.
	 */
	protected void showAction(View anchor) {
		QuickAction quick = new QuickAction(getActivity());
		quick.addActionItem(new ActionItem(getString(R.string.select_all)));
		quick.addActionItem(new ActionItem(getString(R.string.unselect_all)));
		quick.addActionItem(new ActionItem(getString(R.string.select_reverse)));
		quick.addActionItem(new ActionItem.DividerItem());

		quick.addActionItem(new ActionItem(getString(R.string.clear_bookmark)));
		quick.addActionItem(new ActionItem(getString(R.string.remove_selection)));
		
		quick.setOnActionItemClickListener(new vn.lmchanh.lib.widget.quickaction.gallery.QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(int pos) {
				switch (pos) {
					case 0: {
						mBookmarkAdapter.selectAll();
						// The toast reports the count after selecting, using it both to choose the
						// plural form and as the format argument. For example, 3 selected rows
						// produce the plural form for 3 with "3" filled in.
						int count = mBookmarkAdapter.getSelectedCount();
						DialogUtil.showToast(getActivity(), getActivity().getResources().getQuantityString(R.plurals.item_selected, count, count));
						} break;
						
					case 1: {
						mBookmarkAdapter.unselectAll();
						} break;
						
					case 2: {
						mBookmarkAdapter.selectInverse();
						int count = mBookmarkAdapter.getSelectedCount();
						DialogUtil.showToast(getActivity(), getActivity().getResources().getQuantityString(R.plurals.item_selected, count, count));
						
						} break;
						
	
	
					case 4: {
						mBookmarkAdapter.unselectAll();
						mExcutorFragment.doAction(R.id.action_clear_bookmark, mBookmarkAdapter.getSelected());
						} break;
						
					// The selection is read and passed to the executor before it is cleared,
					// because unselecting first would leave no entries to hand over.
					case 5: {
						mExcutorFragment.doAction(R.id.action_remove_bookmark, mBookmarkAdapter.getSelected());
						mBookmarkAdapter.unselectAll();
						} break;
				}
			}
		});
		
		quick.show(anchor);
	}
	
	/**
	 * Adapter for the bookmark list that loads thumbnails asynchronously and draws them only into
	 * rows still on screen.
	 */
	public static class BookmarkAdapter extends ExplorerCheckBoxAdapter {
		
		public BookmarkAdapter(Context context) {
			super(context);
			mCurrentSortType = 101;
			showHidden = true;
			
			setupThumbGenerator(true, (int) getContext().getResources().getDimension(R.dimen.thumb_size), ThumbGenerator.ThumbSize.PREFER_MAXSIZE, new ThumbGenerator.OnThumbLoadListener() {
				@Override
				public void onLoad(ThumbGenerator.FileThumbPair fileThumb) {
					// The callback can fire after the list has scrolled, so it updates a row only
					// if the entry's position is in the visible range. It converts the adapter
					// position to a child index; for example, first visible 10 and position 12
					// give child 2.
					if (getAdapterView() != null) {
						int firstPos = getAdapterView().getFirstVisiblePosition();
						int lastPos = getAdapterView().getLastVisiblePosition();
						int pos = getPosition(fileThumb.getName());
						if (pos >= firstPos && pos <= lastPos) {
							ViewHolder holder = (ViewHolder) getAdapterView().getChildAt(pos - firstPos).getTag();
							holder.mIcon.setImageBitmap(fileThumb.getValue());
						}
					}				}
				
				@Override
				public void onFinish() {
				}
			});
		}
		
		/**
		 * Appends the bookmark root's children. If an IOException is thrown, addAll is never
		 * reached and the adapter stays unchanged.
		 */
		public void loadBookmarks() {
			try {
				BookmarkRootEntry rootEntry = new BookmarkRootEntry(getContext());
				addAll(rootEntry.getChilds());
			} catch (IOException e) {
			}
		}
		
		public void addBookmark(ExplorerEntry file) {
			// The entry is added at the top of the list only when the database call returns a row
			// id other than -1.
			long rowId = ExplorerDatabase.getInstance().SetBookmark(file);
			if (rowId != -1) {
				add(file, 0);
			}
		}

		/**
		 * The database record and then the row are removed; the database call's result is not
		 * checked.
		 */
		public void removeBookmark(ExplorerEntry file) {
			ExplorerDatabase.getInstance().RemoveBookmark(file);
			remove(file);
		}		
	}
	
}
