/*
 * Builds the navigation drawer as a two-group expandable list: group 0 holds quick-browse entries
 * (a home entry, then the root's children minus the bookmark root), and group 1 holds bookmarks
 * read from the database on a background task. Clicking a child goes through showEntry, which
 * hands the entry to the retained explorer fragment and closes the drawer when the entry is shown
 * inline. The fragment registers with the action executor fragment, so bookmark actions and
 * bookmark-root refreshes reload group 1. Lifecycle order matters: onAttach finds the drawer,
 * onCreateView creates the themed inflater and the list, and onActivityCreated builds the adapter,
 * which reuses that inflater for every row.
 */
package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.utils.ResourceHelper;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivavan.about.About;
import com.mivavan.explorer.ExplorerApplication;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.core.util.drawable.SizedDrawable;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.IOnActionListener;
import com.mivavan.explorer.engine.filesystem.special.BookmarkRootEntry;
import com.mivavan.explorer.engine.filesystem.special.ExplorerRootEntry;
import com.mivavan.explorer.engine.filesystem.special.HomeEntry;
import com.mivavan.explorer.ui.activity.PurchaseActivity;
import com.mivavan.explorer.ui.fragment.viewer.ViewerFactory;
import com.mivavan.explorer.ui.view.DrawerLayoutExt;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel.OnActionItemClickListener;
import com.mivavan.explorer.utils.ResourceHelper.Themes;

import java.util.ArrayList;

public class SideMenuFragment extends BaseFragment implements OnClickListener, IOnActionListener {

	/**
	 * Inflater wrapped in the drawer theme, or the plain inflater if wrapping failed; set in
	 * onCreateView and shared with the adapter so rows and header use the same theme.
	 */
	LayoutInflater mInflater;
	private DrawerLayoutExt mActivityDrawer;
	private ExpandableListView mOverviewList;
	private ExplorerRetainFragment mExplorerRetainer;
	/**
	 * Looked up by tag in onActivityCreated; the bookmark group's menu sends CLEAR_BOOKMARK
	 * through it.
	 */
	ActionExcutorFragment mExcutorFragment;
	private OverviewAdapter mOverviewAdapter;

	/**
	 * Needs onAttach and onActivityCreated to have run, since it uses both the drawer and the
	 * retainer. The entry is loaded in every case, and only the drawer closing depends on the
	 * test. For example, a viewable file that opens in full view is loaded, but the drawer is left
	 * as it is.
	 */
	final void showEntry(final ExplorerEntry entry) {
		// The drawer stays open when the entry is shown in a separate full-screen viewer
		if (entry.isDirectory() || entry.canBrowse(getActivity())
				|| (ViewerFactory.isViewable(getActivity(), entry) && !ViewerFactory.shouldOpenFullView(getActivity(), entry))) {
			mActivityDrawer.closeDrawer(Gravity.START);
		}
		mExplorerRetainer.load(entry);
	}

	@Override
	public void onAction(ACTION action, ExplorerEntry... entrys) {
		// Any bookmark add, remove or clear reloads group 1 from the database, whichever entries
		// were passed.
		switch (action) {
		case ADD_BOOKMARK:
		case REMOVE_BOOKMARK:
		case CLEAR_BOOKMARK:
			mOverviewAdapter.loadBookmarks();
			break;

		case REFRESH:
			// Expects at least one entry and inspects only the first; refreshes of any other
			// directory leave the drawer alone.
			if (entrys[0] instanceof BookmarkRootEntry) {
				mOverviewAdapter.loadBookmarks();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter's constructor calls getActivity() and reads the database, so it is built
		// here rather than in onCreateView; mOverviewList must already exist from onCreateView.
		mOverviewAdapter = new OverviewAdapter();
		mOverviewList.setAdapter(mOverviewAdapter);
		mOverviewList.setOnChildClickListener(mOverviewAdapter);
		// Indexes 0 and 1 are the only groups getGroupCount reports, so both groups start
		// expanded.
		mOverviewList.expandGroup(0);
		mOverviewList.expandGroup(1);

		// Both fragments must already be added under these exact tags; otherwise the lookups
		// return null and showEntry or the listener registration fail.
		mExplorerRetainer = (ExplorerRetainFragment) findFragmentByTag("ExplorerRetainFragment");

		mExcutorFragment = (ActionExcutorFragment) findFragmentByTag("ActionExcutorFragment");
		mExcutorFragment.addActionListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host layout must contain a DrawerLayoutExt with this id, or the cast fails.
		mActivityDrawer = (DrawerLayoutExt) activity.findViewById(R.id.slidemenu_root);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_exit) {
			getActivity().finish();
		} else if (v.getId() == R.id.btn_go_pro) {
			// The same isAwesome check relabels this button in onCreateView, so the button opens
			// About when the check passes and the purchase screen when it does not.
			if (ExplorerApplication.isAwesome(getActivity())) {
				About.show(getActivity(), false);
			} else {
				PurchaseActivity.start(getActivity());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = null;
		try {
			// If wrapping in the drawer theme throws, the inflater that was passed in is used
			// instead, so inflation still works but is unthemed.
			mInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(),
					ExplorerPreference.getDrawerThemeResId(getActivity())));
		} catch (Throwable e) {
			mInflater = inflater;
			e.printStackTrace();
		}
		View root = mInflater.inflate(R.layout.fragment_overview, null);
		mOverviewList = (ExpandableListView) find(root, R.id.list_overview);
		
		try {
			// Divider drawable taken from an app theme attribute
			int[] attrs = new int[] { 2130771983 };
			// The attribute is resolved against the activity's theme, not the drawer theme wrapper
			// used for inflation.
			TypedArray ta = getActivity().obtainStyledAttributes(attrs);
			Drawable divider = ta.getDrawable(0);
			ta.recycle();
			// Any failure is swallowed, and the list keeps its default divider.
			mOverviewList.setDivider(divider);
		} catch (Throwable e) {
		}
		root.findViewById(R.id.btn_exit).setOnClickListener(this);
		root.findViewById(R.id.btn_go_pro).setOnClickListener(this);
		
		if(ExplorerApplication.isAwesome(inflater.getContext())) {
			Button gopro = (Button) root.findViewById(R.id.btn_go_pro);
			gopro.setText(R.string.feedback);
		}
		return root;
	}

	/**
	 * Serves the two fixed groups and also handles child clicks and clicks on the bookmark group's
	 * action button.
	 */
	class OverviewAdapter extends BaseExpandableListAdapter implements
			OnChildClickListener, OnClickListener {
		/**
		 * Both lists are raw ArrayLists holding ExplorerEntry objects; getChild casts each element
		 * back to that type.
		 */
		ArrayList mQuickBrowse;
		ArrayList mBookmarks;

		public OverviewAdapter() {
			try {
				mQuickBrowse = ExplorerRootEntry.getInstance(getActivity()).getChilds(getActivity());
				// Removal depends on BookmarkRootEntry.equals matching the root's own child. A
				// failure after getChilds keeps the partial list, for example one without the home
				// entry.
				mQuickBrowse.remove(new BookmarkRootEntry(getActivity()));
				mQuickBrowse.add(0, new HomeEntry(getActivity()));
			} catch (Exception e) {
				if (mQuickBrowse == null) {
					mQuickBrowse = new ArrayList<ExplorerEntry>();
				}
			}
			// Starts empty, so group 1 shows no children until the background load delivers them.
			mBookmarks = new ArrayList<ExplorerEntry>();
			loadBookmarks();
			notifyDataSetChanged();
		}

		@Override
		public ExplorerEntry getChild(int groupPosition, int childPosition) {
			ExplorerEntry child = null;
			// Group positions other than 0 and 1 yield null.
			switch (groupPosition) {
			case 0:
				child = (ExplorerEntry) mQuickBrowse.get(childPosition);
				break;
			case 1:
				child = (ExplorerEntry) mBookmarks.get(childPosition);
				break;
			}
			return child;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder = null;
			// Each newly inflated row gets a holder that caches the icon size. Recycled rows reuse
			// their holder and are rebound below, because they still show their previous entry.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_simple, null);
				holder = new ChildViewHolder(getActivity());
				holder.name = (TextView) convertView.findViewById(R.id.list_item_file_name);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			holder.fillInfo(getChild(groupPosition, childPosition));
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			switch (groupPosition) {
			case 0:
				count = mQuickBrowse.size();
				break;
			case 1:
				count = mBookmarks.size();
				break;
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_overview_group_item, null);
				holder = new GroupViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.text_list_item_group);
				holder.action = (ImageButton) convertView.findViewById(R.id.btn_action);
				convertView.setTag(holder);
				
				// mutate() gives this row its own drawable state, so the colour filter does not
				// tint other users of the same resource. A theme colour of 0 leaves the icon
				// untinted.
				Drawable indic = getResources().getDrawable(R.drawable.item_dot_indic).mutate();
				int iconColor = ResourceHelper.Themes.getThemeColor(getActivity(), android.R.attr.textColorPrimary);
				if(iconColor != 0) {
					indic.setColorFilter(iconColor,PorterDuff.Mode.SRC_IN);
				}
				holder.action.setImageDrawable(indic );
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			// Rows can be recycled across groups, so visibility is set in both branches. A
			// recycled row may keep the bookmark row's listener, but its button is hidden in group
			// 0.
			switch (groupPosition) {
			case 0:
				holder.name.setText(R.string.navigation);
				holder.action.setVisibility(View.GONE);
				break;
			case 1:
				holder.name.setText(R.string.bookmark);
				holder.action.setVisibility(View.VISIBLE);
				holder.action.setOnClickListener(this);
				break;
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Reads bookmarks off the UI thread. Each completed load replaces the whole list, and a
		 * failure empties it so stale bookmarks are not shown.
		 */
		void loadBookmarks() {
			BaseTask.SimpleTask bookmarkLoader = new BaseTask.SimpleTask(getActivity()) {

				@Override
				protected Object doInBackground(Object... params) {
					return DbHelper.getInstance(getActivity()).getBookmarks();
				}
			};

			bookmarkLoader.setCallback(new TaskCallBack.SimpleTaskCallback() {

				@Override
				public void onSuccess(Object result) {
					// The database result is assumed to be an ArrayList of entries.
					ArrayList bookmarks = (ArrayList) result;
					mBookmarks.clear();
					mBookmarks.addAll(bookmarks);
					notifyDataSetChanged();
				}

				@Override
				public void onFail(Throwable exception) {
					exception.printStackTrace();
					mBookmarks.clear();
					notifyDataSetChanged();
				}

			});
			bookmarkLoader.execute(new Void[0]);
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			showEntry(getChild(groupPosition, childPosition));
			// Returning true marks the click as handled.
			return true;
		}

		@Override
		public void onClick(final View v) {
			// Menu positions follow the order of addAction: 0 opens the bookmark root like any
			// entry, and 1 sends CLEAR_BOOKMARK through the executor, which onAction answers with
			// a reload when the action is reported.
			if (v.getId() == R.id.btn_action) {
				final QuickActionPanel panel = new QuickActionPanel(getActivity());
				panel.addAction(R.string.bookmarks, 0);
				panel.addAction(R.string.clear_bookmark, 0);
				panel.setOnActionItemClickListener(new QuickActionPanel.OnActionItemClickListener() {

					@Override
					public void onItemClick(int position) {
						switch (position) {
						case 0:
							showEntry(new BookmarkRootEntry(getActivity()));
							break;
						case 1:
							mExcutorFragment.doAction(ACTION.CLEAR_BOOKMARK, new BookmarkRootEntry(getActivity()));
							break;
						}
					}
				});
				panel.show(v);
			}
		}
	}

	static class GroupViewHolder {
		TextView name;
		ImageButton action;
	}

	static class ChildViewHolder {
		TextView name;
		Resources mRes;
		int iconSize = 0;

		public ChildViewHolder(Context context) {
			mRes = context.getResources();
			// The dimension is converted to pixels and truncated to int; it is used as both the
			// width and the height of every row icon.
			iconSize = (int) context.getResources().getDimension(R.dimen.thumb_size_small);
		}

		public void fillInfo(ExplorerEntry entry) {

			android.graphics.drawable.Drawable file_image;

			// Each icon is wrapped to a square of iconSize and placed to the left of the name.
			file_image = new SizedDrawable(mRes.getDrawable(entry.getIconResId()), iconSize, iconSize);
			name.setCompoundDrawablesWithIntrinsicBounds(file_image, null, null, null);
			name.setText(entry.getName());
		}

	}
}
