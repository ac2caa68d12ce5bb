/*
 * Builds a side panel with three fixed expandable groups: navigation roots, bookmarks and
 * temporary files. Clicking a row sends its entry to the ExplorerRetainFragment to be opened.
 * Setup runs in order: onCreateView inflates the list, onActivityCreated builds the adapter,
 * expands every group and finds the sibling fragments by tag, and postSetup wires drag and drop
 * only when the preference allows it. Actions run by the executor fragment come back through
 * onAction, which refreshes the matching group. While a drag is in progress, the adapter's
 * dragging flag and hovered group choose each row's background, and a drop on the bookmark or temp
 * group becomes an add action sent through the executor.
 */
package com.mivavan.filemanager.android.ui.fragment;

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

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerDragArgs;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.IOnActionConfirmListener;
import com.mivavan.filemanager.android.engine.IOnActionListener;
import com.mivavan.filemanager.android.engine.TempBoxHolder;
import com.mivavan.filemanager.android.engine.database.ExplorerDatabase;
import com.mivavan.filemanager.android.engine.filesystem.special.ExplorerRootEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.TemporaryDirectory;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.utils.ResourceHelper;

import java.util.ArrayList;

import vn.lmchanh.lib.drawable.SizedDrawable;
import vn.lmchanh.lib.widget.gesture.GestureArgs;
import vn.lmchanh.lib.widget.gesture.GestureSource;
import vn.lmchanh.lib.widget.gesture.GestureTarget;
import vn.lmchanh.lib.widget.gesture.GestureTempView;
import vn.lmchanh.lib.widget.gesture.listener.GestureInOutListener;
import vn.lmchanh.lib.widget.gesture.listener.GestureListener;
import vn.lmchanh.lib.widget.gesture.widget.GestureExpandableListView;

public class OverviewFragment extends CollapsibleFragment implements IOnActionListener {

	private GestureExpandableListView mOverviewList;
	private OverviewAdapter mOverviewAdapter;

	/**
	 * Receives a load call for each entry the user clicks in this panel.
	 */
	private ExplorerRetainFragment mExplorerRetainer;
	/**
	 * Runs the bookmark and temp actions and reports them back through onAction, because this
	 * fragment registers itself as a listener.
	 */
	private ActionExcutorFragment mExcutorFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_overview, null);
		mOverviewList = (GestureExpandableListView) find(root, R.id.list_overview);

		// Registering the list makes a long press on a row call onCreateContextMenu below.
		registerForContextMenu(mOverviewList);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mOverviewAdapter = new OverviewAdapter(getActivity());
		mOverviewList.setAdapter(mOverviewAdapter);
		// The adapter also handles group and child clicks, so its position-to-entry lookups serve
		// drawing and clicking alike.
		mOverviewList.setOnGroupClickListener(mOverviewAdapter);
		mOverviewList.setOnChildClickListener(mOverviewAdapter);

		// All three groups start expanded, since getGroupCount is fixed at 3.
		for (int i = 0; i < mOverviewAdapter.getGroupCount(); i++) {
			mOverviewList.expandGroup(i);
		}

		// Both fragments must already be added under these tags, because the executor is used on
		// the very next line.
		mExplorerRetainer = (ExplorerRetainFragment) getFragmentManager().findFragmentByTag("ExplorerRetainFragment");
		mExcutorFragment = (ActionExcutorFragment) getFragmentManager().findFragmentByTag("ActionExcutorFragment");
		mExcutorFragment.addActionListener(this);

		mToggleHelper = new ToggleHelper();
		mToggleHelper.setup(getView());
	}

	@Override
	public void postSetup() {
		// Drag-and-drop wiring waits until here because it looks up the DragDropFragment by tag.
		setupDragDrop();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The packed position gives the group and child indices; on a group header the child is
		// -1, which showContextMenu ignores.
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		int groupPos = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int childPos = ExpandableListView.getPackedPositionChild(info.packedPosition);
		showContextMenu(groupPos, childPos);
	}

	/**
	 * Only bookmark rows (group 1) and temp rows (group 2) get a menu; navigation rows and headers
	 * get none. These numbers match the adapter's GROUP_ constants.
	 */
	private void showContextMenu(int groupPos, final int childPos) {
		if (childPos == -1)
			return;
		switch (groupPos) {
		case 1: {
			// The entry is read when the menu opens and captured by the listener, so the chosen
			// action targets that entry even if the list reloads while the dialog is open.
			final ExplorerEntry file = mOverviewAdapter.getBookmark(childPos);
			DialogUtil.showMenu(getActivity(), file.getName(), R.menu.context_menu_bookmark_file, new IOnActionConfirmListener() {

				@Override
				public void onAction(int actionId) {
					if (actionId == R.id.action_remove_bookmark) {
						mExcutorFragment.doAction(R.id.action_remove_bookmark, file);
					}
				}
			});
		}
			break;
		case 2: {
			final ExplorerEntry file = mOverviewAdapter.getTempFile(childPos);
			DialogUtil.showMenu(getActivity(), file.getName(), R.menu.context_menu_temp_file_lite, new IOnActionConfirmListener() {

				@Override
				public void onAction(int actionId) {
					if (actionId == R.id.action_remove_temp) {
						mExcutorFragment.doAction(R.id.action_remove_temp, file);
					} else if (actionId == R.id.action_clear_temp) {
						mExcutorFragment.doAction(R.id.action_clear_temp, file);
					}
				}
			});
		}
			break;
		}
	}

	/**
	 * Bookmark actions reload from the database, because the adapter keeps its own fetched list.
	 * Temp actions only need a redraw, because the adapter reads TempBoxHolder on every call.
	 */
	@Override
	public void onAction(int actionId, ExplorerEntry... files) {
		if (actionId == R.id.action_add_bookmark || actionId == R.id.action_remove_bookmark || actionId == R.id.action_clear_bookmark
				|| actionId == R.id.action_force_reload_bookmark) {
			mOverviewAdapter.loadBookmarks();
		} else if (actionId == R.id.action_add_to_temp || actionId == R.id.action_remove_temp || actionId == R.id.action_clear_temp) {
			mOverviewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Maps a touch point to its group: flat row, then packed position, then group index. Example:
	 * with three navigation children expanded, flat row 0 is the navigation header, rows 1 to 3
	 * are its children, row 4 is the bookmark header and row 5 is the first bookmark, so both rows
	 * 4 and 5 give group 1.
	 */
	private int getGroupPos(int x, int y) {
		int itemPos = mOverviewList.pointToPosition(x, y);
		long packedPos = mOverviewList.getExpandableListPosition(itemPos);
		return ExpandableListView.getPackedPositionGroup(packedPos);
	}

	public void setupDragDrop() {
		// With drag and drop off, the list is never registered as a drop target, so hover and drop
		// callbacks never reach the adapter.
		if (ExplorerPreference.getInstance().isEnableDragAndDrop()) {

			DragDropFragment dragDropFragment = (DragDropFragment) getFragmentManager().findFragmentByTag("DragDropFragment");
			// Registers the list as a drop target and adds the adapter as a gesture listener, so
			// the start and end of each drag switch the drop highlighting on and off.
			dragDropFragment.getObverser().addDroppable(mOverviewList);
			dragDropFragment.addGestureListener(mOverviewAdapter);

			mOverviewList.setGestureInOutListener(new GestureInOutListener() {

				// Set by onEnter and cleared by onExit, so onOver only moves the highlight while
				// the pointer is inside the list.
				boolean hovering = false;
				int hoverPos = -1;

				@Override
				public void onOver(GestureSource source, GestureTarget target, int x, int y, int xOffset, int yOffset, GestureTempView tempView,
						GestureArgs args) {
					if(hovering){
						hoverPos = getGroupPos(x, y);
						mOverviewAdapter.hover(hoverPos);
					}
				}

				@Override
				public void onExit(GestureSource source, GestureTarget target, int x, int y, int xOffset, int yOffset, GestureTempView tempView,
						GestureArgs args) {
					// -1 matches no group, so every droppable group goes back to the indicator
					// background.
					mOverviewAdapter.hover(-1);
					hovering = false;
				}

				@Override
				public void onEnter(GestureSource source, GestureTarget target, int x, int y, int xOffset, int yOffset, GestureTempView tempView,
						GestureArgs args) {
					hoverPos = getGroupPos(x, y);
					mOverviewAdapter.hover(hoverPos);	
					hovering = true;
				}
			});

			mOverviewList.setGestureListener(new GestureListener.LazyGestureListener() {

				@Override
				public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {
					// Only drags of explorer entries carry files; other gestures are ignored. A
					// drop on the navigation group or outside any group does nothing, because
					// onDrop has no case for it.
					if (args instanceof ExplorerDragArgs) {
						int groupPos = getGroupPos(x, y);
						mOverviewAdapter.onDrop(groupPos, ((ExplorerDragArgs) args).getFiles());
					}
				}
			});

		}
	}

	private class OverviewAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener,
			ExpandableListView.OnGroupClickListener, GestureListener {
		private static final int GROUP_NAVIGATION = 0;
		private static final int GROUP_BOOKMARK = 1;
		private static final int GROUP_TEMP = 2;

		private Context mContext;
		/**
		 * mQuickBrowse is a snapshot of the root entry's children taken at construction.
		 * mBookmarks is replaced on each loadBookmarks call. Temp entries are always read live
		 * from the singleton.
		 */
		ArrayList<ExplorerEntry> mQuickBrowse;
		ArrayList<ExplorerEntry> mBookmarks;
		TempBoxHolder mTemp;

		boolean dragging = false;
		private int mHoverGroupPos = -1;

		public OverviewAdapter(Context context) {
			mContext = context;

			mTemp = TempBoxHolder.getInstance();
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

		public void hover(int position) {
			// onOver fires on every pointer move, so a redraw happens only when the hovered group
			// actually changes.
			if(position != mHoverGroupPos){
				mHoverGroupPos = position;
				notifyDataSetChanged();
			}
		}

		public ExplorerEntry getBookmark(int pos) {
			return mBookmarks.get(pos);
		}

		public ExplorerEntry getTempFile(int pos) {
			return (ExplorerEntry) mTemp.getAll().get(pos);
		}

		/**
		 * Returns null; rows are looked up by position directly in getChildView and the click
		 * handlers.
		 */
		@Override
		public Object getChild(int groupPos, int childPos) {
			return null;
		}

		@Override
		public long getChildId(int groupPos, int childPos) {
			return 0;
		}

		@Override
		public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;

			// Standard view recycling: the holder is kept in the view tag, so findViewById runs
			// only for new views.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_simple_small, null);
				holder = new ChildViewHolder(mContext);
				holder.name = (TextView) convertView.findViewById(R.id.list_item_file_name);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

			switch (groupPos) {
			case GROUP_NAVIGATION: {
				ExplorerEntry file = mQuickBrowse.get(childPos);
				holder.fillInfo(file.getName(), file.getIconResId());
			}
				break;
			case GROUP_BOOKMARK: {
				ExplorerEntry file = mBookmarks.get(childPos);
				holder.fillInfo(file.getName(), file.getIconResId());
			}
				break;
			case GROUP_TEMP: {
				ExplorerEntry file = (ExplorerEntry) mTemp.getAll().get(childPos);
				holder.fillInfo(file.getName(), file.getIconResId());
				break;
			}
			}

			// Set on every bind, since a recycled row may still carry a highlight from an earlier
			// drag.
			convertView.setBackgroundResource(getBackgroundColorId(groupPos));

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPos) {
			int size = 0;
			switch (groupPos) {
			case GROUP_NAVIGATION:
				size = mQuickBrowse.size();
				break;
			case GROUP_BOOKMARK:
				size = mBookmarks.size();
				break;
			case GROUP_TEMP:
				// Counted live, so notifyDataSetChanged alone is enough to show temp changes.
				size = mTemp.getAll().size();
				break;
			}
			return size;
		}

		@Override
		public Object getGroup(int groupPos) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 3;
		}

		@Override
		public long getGroupId(int groupPos) {
			return groupPos;
		}

		@Override
		public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_overview_group_item, null);
			}
			// The group layout's root must itself be a TextView for this cast to work.
			TextView group = (TextView) convertView;
			switch (groupPos) {
			case GROUP_NAVIGATION:
				group.setText("NAVIGATION");
				break;
			case GROUP_BOOKMARK:
				group.setText("BOOKMARK");
				break;
			case GROUP_TEMP:
				group.setText("TEMPORARY");
				break;
			}

			convertView.setBackgroundResource(getBackgroundColorId(groupPos));

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPos, int childPos) {
			return true;
		}

		/**
		 * A click on any child opens its entry in the explorer; returning true marks the click as
		 * handled.
		 */
		@Override
		public boolean onChildClick(ExpandableListView parent, View convertView, int groupPosition, int childPosition, long id) {
			switch (groupPosition) {

			case GROUP_NAVIGATION:
				ExplorerEntry file = mQuickBrowse.get(childPosition);
				mExplorerRetainer.load(file);
				break;
			case GROUP_BOOKMARK:
				file = mBookmarks.get(childPosition);
				mExplorerRetainer.load(file);
				break;
			case GROUP_TEMP:
				file = (ExplorerEntry) mTemp.getAll().get(childPosition);
				mExplorerRetainer.load(file);
				break;
			}
			return true;
		}

		/**
		 * Not dragging, or a non-droppable group, gives the normal background. A droppable group
		 * under the pointer gets the hover background, and other droppable groups get the
		 * indicator. Example: during a drag over the bookmark group, group 1 shows hover, group 2
		 * shows the indicator and group 0 stays normal.
		 */
		public int getBackgroundColorId(int groupPos) {

			// @formatter:off
			return dragging && isDroppable(groupPos) ?
					mHoverGroupPos == groupPos ? ResourceHelper.getThemeResourceId(getActivity(), R.attr.itemHoverBackground) :
							ResourceHelper.getThemeResourceId(getActivity(), R.attr.dragDropIndicBackground) :
								ResourceHelper.getThemeResourceId(getActivity(), R.attr.itemNormalBackground);

			//@formatter:on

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

		/**
		 * groupPos comes from getGroupPos; navigation and positions outside any group fall through
		 * without an action.
		 */
		public void onDrop(int groupPos, ExplorerEntry... files) {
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
		public void onGestureStart(GestureSource source, int x, int y, GestureArgs args) {
			// Redrawing every row lets the droppable groups show their indicator as soon as a drag
			// begins.
			dragging = true;
			notifyDataSetChanged();
		}

		/**
		 * Empty here; drops are handled by the list's own gesture listener set in setupDragDrop.
		 */
		@Override
		public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {
		}

		@Override
		public void onGestureEnd(GestureSource source) {
			dragging = false;
			notifyDataSetChanged();
		}

		/**
		 * Clicking the temp header opens a TemporaryDirectory view. Returning false still lets the
		 * list expand or collapse the group.
		 */
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			switch (groupPosition) {
			case GROUP_TEMP:
				mExplorerRetainer.load(new TemporaryDirectory(getActivity()));
				break;
			}
			return false;
		}
	}

	/**
	 * Caches the icon size in pixels, read once per inflated row from a dimension resource.
	 */
	private static class ChildViewHolder {
		int iconSize = 0;
		Context mContext;
		TextView name;

		public ChildViewHolder(Context context) {
			mContext = context;
			iconSize = (int) context.getResources().getDimension(R.dimen.thumb_size_extra_small);
		}

		public void fillInfo(String label, int iconResId) {
			// Wraps the drawable at iconSize by iconSize and places it left of the label, so icons
			// line up whatever the source image size.
			Drawable icon = new SizedDrawable(mContext.getResources().getDrawable(iconResId), iconSize, iconSize);
			name.setText(label);
			name.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		}
	}

	public static final String FRAGMENT_TAG = "OverviewFragment";
}
