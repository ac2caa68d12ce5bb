/*
 * Shows an expandable list with three fixed groups: navigation roots, bookmarks and temporary
 * files. Tapping an entry opens it, long-pressing an entry opens a context menu, and dropping
 * dragged files onto the bookmark or temporary group adds them there. onActivityCreated builds the
 * adapter, expands every group, looks up three companion fragments by tag and registers for action
 * callbacks before wiring drag and drop. Actions run through the executor fragment come back
 * through onAction, which refreshes the list. The adapter holds the drag state, a dragging flag
 * and the hovered group, and that state decides each row's background.
 */
package com.mivavan.explorer.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.ExplorerDragArgs;
import com.mivavan.explorer.engine.IOnActionConfirmListener;
import com.mivavan.explorer.engine.IOnActionListener;
import com.mivavan.explorer.engine.database.ExplorerDatabase;
import com.mivavan.explorer.engine.filesystem.special.ExplorerRootEntry;
import com.mivavan.explorer.engine.filesystem.special.TemporaryDirectory;
import com.mivavan.explorer.ui.factory.AdapterItemFactory;
import com.mivavan.explorer.ui.factory.FragmentFactory;
import com.mivavan.explorer.ui.theme.ExplorerTheme;
import com.mivavan.explorer.ui.theme.ThemedContext;
import com.mivavan.explorer.utils.ExplorerDialogUtil;
import com.mivavan.explorercore.fs.ExplorerEntry;

import java.util.ArrayList;

import vn.lmchanh.lib.drawable.SizedDrawable;
import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTarget;
import vn.lmchanh.lib.widget.gesture.GestureTempView;
import vn.lmchanh.lib.widget.gesture.listener.GestureInOutListener;
import vn.lmchanh.lib.widget.gesture.listener.GestureListener;
import vn.lmchanh.lib.widget.gesture.widget.GestureExpandableListView;

public class OverviewFragment extends ExplorerBaseFragment implements IOnActionListener {
	public static final String FRAGMENT_TAG = "OverviewFragment";
	
	private OverviewAdapter mOverviewAdapter;
	private GestureExpandableListView mOverviewList;

	private ExplorerRetainFragment mExplorerRetainer;
	private ActionExcutorFragment mExcutorFragment;
	private DragDropFragment mDragDropFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = FragmentFactory.inflateFragment(inflater, mTheme,
				R.layout.fragment_overview);
		mOverviewList = (GestureExpandableListView) find(root, R.id.list_overview);

		return root;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter reads mTheme from the fragment in its constructor, so it can only be built
		// once the theme is available.
		mOverviewAdapter = new OverviewAdapter(getActivity());
		mOverviewList.setAdapter(mOverviewAdapter);
		mOverviewList.setOnGroupClickListener(mOverviewAdapter);
		mOverviewList.setOnChildClickListener(mOverviewAdapter);
		registerForContextMenu(mOverviewList);
		// getGroupCount is fixed at 3, so all three groups start expanded.
		for (int i = 0; i < mOverviewAdapter.getGroupCount(); i++) {
			mOverviewList.expandGroup(i);
		}
		// The three fragments must already be added under these exact tags. If one is missing its
		// field stays null, and the calls just below would throw.
		mExplorerRetainer = (ExplorerRetainFragment) findFragmentByTag("ExplorerRetainFragment");
		mExcutorFragment = (ActionExcutorFragment) findFragmentByTag("ActionExcutorFragment");
		mDragDropFragment = (DragDropFragment) findFragmentByTag("DragDropFragment");
		mExcutorFragment.addActionListener(this);
		// setupDragDrop must run after mOverviewAdapter and mDragDropFragment are assigned,
		// because it registers both.
		setupDragDrop();

	}
	/**
	 * Caches the row's name view and the icon edge size, so recycled rows skip the view lookup and
	 * the resource read.
	 */
	private static class ChildViewHolder{
		ThemedContext mContext;
		TextView name;
		int iconSize = 0;
		public ChildViewHolder(ThemedContext context) {
			mContext = context;
			// getDimension returns pixels as a float and the cast truncates it. For example, 24.7
			// becomes 24.
			iconSize = (int) context.mContext.getResources().getDimension(R.dimen.thumb_size_extra_small);
		}
		
		public void fillInfo(ExplorerEntry file){
			// The theme icon is wrapped into an iconSize by iconSize square, so every row's icon
			// has the same size whatever the source drawable's size.
			final Drawable icon = new SizedDrawable(mContext.mTheme.getIcon(file), iconSize,iconSize);
			name.setText(file.getName());
	        name.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		// A long-press on a group header decodes to child position -1. A long-press on an entry
		// gives its index within the group.
		long packedPos = info.packedPosition;
		int groupPos =  ExpandableListView.getPackedPositionGroup(packedPos);
		int childPos = ExpandableListView.getPackedPositionChild(packedPos);
		showContextMenu(groupPos, childPos);
	}
	
	private void showContextMenu(int groupPos, int childPos){
		// Group headers have no context menu.
		if(childPos == -1)
			return;		
		switch (groupPos) {
		case OverviewAdapter.GROUP_BOOKMARK:
			final ExplorerEntry file = mOverviewAdapter.getBookmark(childPos);
			// The listener captures the chosen entry as final. The removal is handed to the
			// executor, and its result returns through onAction, which reloads the bookmarks.
			ExplorerDialogUtil.showMenu(getActivity(), file.getDisplayName(), R.menu.context_menu_bookmark_file, new IOnActionConfirmListener(){
				@Override
				public void onAction(int action) {
					if(action == R.id.action_remove_bookmark){
						mExcutorFragment.doAction(R.id.action_remove_bookmark, file);
					}					
				}				
			});
			break;
		case OverviewAdapter.GROUP_TEMP:
			final ExplorerEntry tempFile = mOverviewAdapter.getTempFile(childPos);
			// Both menu choices pass the long-pressed entry, including the clear action.
			ExplorerDialogUtil.showMenu(getActivity(), tempFile.getDisplayName(), R.menu.context_menu_temp_file_lite, new IOnActionConfirmListener(){
				@Override
				public void onAction(int action) {
					if(action == R.id.action_remove_temp){
						mExcutorFragment.doAction(R.id.action_remove_temp, tempFile);
					}else if(action == R.id.action_clear_temp){
						mExcutorFragment.doAction(R.id.action_clear_temp, tempFile);
					}
				}				
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onAction(int action, ExplorerEntry... files) {
		if(action == R.id.action_add_bookmark 
				|| action == R.id.action_remove_bookmark 
				|| action == R.id.action_clear_bookmark
				|| action == R.id.action_force_reload_bookmark){
			mOverviewAdapter.loadBookmarks();
		}else if(action == R.id.action_add_to_temp 
				|| action == R.id.action_remove_temp 
				|| action == R.id.action_clear_temp
				|| action == R.id.action_force_reload_temp){
			mOverviewAdapter.notifyDataSetChanged();
		}
		
	}

	/**
	 * Acts as the list's data source, its click listeners and a drag gesture listener. getChild
	 * and getGroup return null, so entries are read straight from the lists through the group
	 * constants.
	 */
	private class OverviewAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, GestureListener{
		
		private static final int GROUP_NAVIGATION = 0;
		private static final int GROUP_BOOKMARK = 1;
		private static final int GROUP_TEMP = 2;

		/**
		 * Replaced wholesale by each loadBookmarks call.
		 */
		ArrayList<ExplorerEntry> mBookmarks;
		ArrayList<ExplorerEntry> mQuickBrowse;

		private Context mContext;
		private ExplorerTheme mTheme;
		
		public OverviewAdapter(Context context) {
			mContext = context;
			mTheme = OverviewFragment.this.mTheme;
			// Any failure while listing the roots leaves the navigation group empty instead of
			// breaking the adapter's construction.
			try {
				mQuickBrowse = ExplorerRootEntry.getInstance(mContext).getChilds();
			} catch (Exception e) {
				mQuickBrowse = new ArrayList<ExplorerEntry>();
			}
			loadBookmarks();
		}

		public void loadBookmarks() {
			mBookmarks = ExplorerDatabase.getInstance().getBookmarks();
			notifyDataSetChanged();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPos, int childPos, boolean isLastChild,
				View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			// Every child row uses the same layout, so a recycled view always carries a
			// ChildViewHolder in its tag.
			if (convertView == null) {
				convertView = AdapterItemFactory.inflateItem(
						getThemedContext(), R.layout.list_item_simple_small);
				holder = new ChildViewHolder(getThemedContext());
				holder.name = (TextView) convertView
						.findViewById(R.id.list_item_file_name);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			switch (groupPos) {
			case GROUP_NAVIGATION:
				ExplorerEntry file = mQuickBrowse.get(childPos);
				holder.fillInfo(file);
				break;
			case GROUP_BOOKMARK:
				file = mBookmarks.get(childPos);
				holder.fillInfo(file);
				break;
			case GROUP_TEMP:
				file = (ExplorerEntry) TemporaryDirectory.getAll().get(childPos);
				holder.fillInfo(file);
				break;
			default:
				break;
			}
			
			// The background is set on every bind because a recycled view keeps whatever
			// background it had before.
			fillBackground(convertView, groupPos);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Any group outside the three constants has no children.
			switch (groupPosition) {
			case GROUP_NAVIGATION:
				return mQuickBrowse.size();
			case GROUP_BOOKMARK:
				return mBookmarks.size();
			case GROUP_TEMP:
				return TemporaryDirectory.getAll().size();
			}
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 3;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = AdapterItemFactory.inflateItem(getThemedContext(),
						R.layout.list_item_overview_group_item);
			}
			// The group layout's root view is used directly as the header's TextView.
			TextView group = (TextView) convertView;
			switch (groupPosition) {
			case GROUP_NAVIGATION:
				group.setText(getString(R.string.navigation_up));
				break;
			case GROUP_BOOKMARK:
				group.setText(getString(R.string.bookmark_up));
				break;
			case GROUP_TEMP:
				group.setText(getString(R.string.temporary_up));
				break;
			}
			fillBackground(convertView, groupPosition);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are positions, and the lists change under them, so they are not stable.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			switch (groupPosition) {
			case GROUP_NAVIGATION:
				ExplorerEntry file = (ExplorerEntry) mQuickBrowse.get(childPosition);
				mExplorerRetainer.load(file);
				break;
			case GROUP_BOOKMARK:
				file = mBookmarks.get(childPosition);
				mExplorerRetainer.load(file);
				break;
			case GROUP_TEMP:
				file = (ExplorerEntry) TemporaryDirectory.getAll().get(childPosition);
				mExplorerRetainer.load(file);
				break;
			}
			// Returning true consumes the click, so the list does no default handling.
			return true;
		}
		
		private void fillBackground(View item, int groupPos){
	        // A row is highlighted only while a drag is active, its group accepts drops and that
	        // group is the hovered one. Children and header share their group's state, so the
	        // whole group lights up. Hovering the navigation group (0) leaves it normal because it
	        // is not droppable.
	        if(dragging && isDroppable(groupPos) && mHoverGroupPos == groupPos){
	        	item.setBackgroundDrawable(mTheme.getHoverItemBg());
	        }else{
	        	item.setBackgroundDrawable(mTheme.getNormalItemBg());
	        }
		}
		
		boolean dragging = false;
		private int mHoverGroupPos = -1;
		
		public void hover(int group){
			// Repeated reports for the same group cause no redraw, and -1 clears the highlight.
			if(group != mHoverGroupPos){
				mHoverGroupPos = group;
				notifyDataSetChanged();
			}
		}
		public ExplorerEntry getBookmark(int pos){
			return mBookmarks.get(pos);
		}
		
		public ExplorerEntry getTempFile(int pos){
			return (ExplorerEntry) TemporaryDirectory.getAll().get(pos);
		}

		public boolean isDroppable(int groupPos) {
			switch (groupPos) {
			case GROUP_BOOKMARK:
			case GROUP_TEMP:
				return true;
			default:
				return false;
			}
		}

		public void onDrop(int groupPos, ExplorerEntry... files) {
			// Drops on the navigation group or on no group do nothing.
			switch (groupPos) {
			case GROUP_BOOKMARK:
				mExcutorFragment.doAction(R.id.action_add_bookmark, files);
				break;
			case GROUP_TEMP:
				mExcutorFragment.doAction(R.id.action_add_to_temp, files);
				break;
			}
		}

		@Override
		public void onGestureStart(GestureSource source, int x, int y,
				GestureArgs args) {
			// Redraws every row so the hover highlight can start appearing.
			dragging = true;
			notifyDataSetChanged();
		}

		@Override
		public void onGestureExcute(GestureSource source, int x, int y,
				GestureArgs args, GestureTarget direction) {
			
		}

		@Override
		public void onGestureEnd(GestureSource source) {
			dragging = false;
			notifyDataSetChanged();
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Clicking the temporary group header opens the temporary directory
			if (groupPosition == GROUP_TEMP) {
				mExplorerRetainer.load(new TemporaryDirectory(getActivity()));
			}
			return false;
		}
	}


	private int getGroupPos(int x, int y){		
		// The touch point is mapped to a flat position, then to a packed position, then to its
		// group. A drop on any bookmark row therefore counts as a drop on the bookmark group.
		int itemPos = mOverviewList.pointToPosition(x, y);
		long packedPos = mOverviewList.getExpandableListPosition(itemPos);
		int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
		return groupPos;
	}
	
	public void setupDragDrop(){	
		// The list becomes a drop target, and the adapter receives drag start and end so it can
		// set dragging.
		mDragDropFragment.getObverser().addDroppable(mOverviewList);
		mDragDropFragment.addGestureListener(mOverviewAdapter);
		mOverviewList.setGestureInOutListener(new GestureInOutListener(){
			int hoverPos = -1;
			boolean hovering = false;
			@Override
			public void onOver(GestureSource source, GestureTarget target, int x,
					int y, int xOffset, int yOffset, GestureTempView tempView, GestureArgs args) {
				// onOver only updates the hover while the pointer is inside, that is, between
				// onEnter and onExit.
				if(hovering){
					hoverPos = getGroupPos(x, y);
					mOverviewAdapter.hover(hoverPos);
				}
			}
			@Override
			public void onExit(GestureSource source, GestureTarget target, int x,
					int y, int xOffset, int yOffset, GestureTempView tempView,
					GestureArgs args) {
				mOverviewAdapter.hover(-1);
				hovering = false;			
			}	
			@Override
			public void onEnter(GestureSource source, GestureTarget target,
					int x, int y, int xOffset, int yOffset, GestureTempView tempView,
					GestureArgs args) {
				hoverPos = getGroupPos(x, y);
				mOverviewAdapter.hover(hoverPos);
				hovering = true;
			}
		});
		mOverviewList.setGestureListener(new GestureListener.LazyGestureListener(){
			@Override
			public void onGestureExcute(GestureSource source, int x, int y,
					GestureArgs args, GestureTarget direction) {
				// Only ExplorerDragArgs carry files, and any other gesture result is ignored.
				if(args instanceof ExplorerDragArgs){
					int groupPos = getGroupPos(x, y);
					mOverviewAdapter.onDrop(groupPos, ((ExplorerDragArgs)args).getFiles());
				}
			}			
		});

	}

}
