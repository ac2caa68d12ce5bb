/*
 * Keeps a list of collapsed CollapsibleFragment instances and shows each one as a vertical-text
 * row in a ListView, and tapping a row brings that fragment back. A fragment enters the list
 * through addCollapsed. A row click goes through the adapter to showFragment, which removes the
 * fragment and calls its onShow. The host view, found in the activity from the HOST argument id,
 * is shown while the list has entries and hidden when it is empty. The adapter reads mFragments
 * directly, so each change to the list is followed by notifyDataSetChanged.
 */
package com.mivavan.explorer.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.ui.factory.AdapterItemFactory;
import com.mivavan.explorer.ui.factory.FragmentFactory;

import java.util.ArrayList;

import vn.lmchanh.lib.widget.common.VerticalTextView;

public class CollapseHolderFragment extends BaseFragment {
	/**
	 * CollapsibleFragment's ToggleHelper finds this fragment with findFragmentByTag and this tag,
	 * so the fragment must be added under it.
	 */
	public static final String FRAGMENT_TAG = "CollapseHolderFragment";	
	
	/**
	 * Kept in collapse order and shared with the adapter, which indexes it by row position. add
	 * does not check for duplicates.
	 */
	private ArrayList<CollapsibleFragment> mFragments = new ArrayList<CollapsibleFragment>();
	private ListView mList;
	private CollapsibeFragmentAdapter mAdapter = new CollapsibeFragmentAdapter();
	private View mParentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {			
		View view = FragmentFactory.inflateFragment(inflater, mTheme, R.layout.fragment_collapse_holder);		
		mList = (ListView) find(view, R.id.list_collapsed_fragment_holder);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter also serves as the click listener, so row clicks reach showFragment.
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mAdapter);
		
		// Resolved here rather than in onCreateView because it looks the view up in the activity's
		// hierarchy. It stays null when there are no arguments or HOST is 0, and then
		// updateCollapsion does nothing.
		mParentView = getHostView();		
		
		updateCollapsion();
	}
	
	@Override
	public void onDetach() {		
		super.onDetach();
		// Drops the references on detach. The adapter is not notified because its list view goes
		// away with the fragment.
		mFragments.clear();
	}

	
	public void clear() {
		mFragments.clear();
		mAdapter.notifyDataSetChanged();
	}
	
	private View getHostView() {
		// isAdded guards the getActivity call below, which would otherwise have no activity to
		// search.
		if (isAdded() && getArguments() != null) {
			int hostId = getArguments().getInt(ExplorerBaseFragment.HOST);
			if (hostId != 0) {
				return getActivity().findViewById(hostId);
			}
		}
		return null;
	} 
	
	public void addCollapsed(CollapsibleFragment fragment) {		
		mFragments.add(fragment);
		mAdapter.notifyDataSetChanged();
		updateCollapsion();
	}	 
	
	
	
	public void showFragment(CollapsibleFragment fragment) {		
		// remove uses equals and drops only the first match. If the fragment is not in the list,
		// the list is unchanged but onShow is still called.
		mFragments.remove(fragment);
		mAdapter.notifyDataSetChanged();
		updateCollapsion();
		// Called after the row is removed and the host visibility is updated, so the list no
		// longer shows the fragment while it animates back.
		fragment.onShow();						
	}
	
	/**
	 * For example, one collapsed fragment makes the host VISIBLE, and removing it leaves zero
	 * entries and makes the host GONE.
	 */
	private void updateCollapsion() {
		if (mParentView != null) {		
			if (mFragments.size() > 0 ) {				
				mParentView.setVisibility(View.VISIBLE);
			} else {		
				mParentView.setVisibility(View.GONE);
			}
		} 
	}
	
	private static class ViewHolder {
		VerticalTextView text;
	}
	
	private class CollapsibeFragmentAdapter extends BaseAdapter implements OnItemClickListener { 
		@Override
		public int getCount() {								
			return mFragments.size();
		}

		@Override
		public Object getItem(int position) {		
			return mFragments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position is used as the id, so ids shift when an earlier fragment is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// A row is inflated and its text view cached in a ViewHolder tag only when no recycled
			// row is passed in. Recycled rows reuse the tag.
			if (convertView == null) {
				convertView = AdapterItemFactory.inflateItem(getThemedContext() , R.layout.list_item_collapse);
				holder = new ViewHolder();
			
				holder.text = (VerticalTextView) convertView.findViewById(R.id.text_collapse_fragment);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			CollapsibleFragment fragment = mFragments.get(position);
			
			holder.text.setText(FragmentInfo.getName(fragment));			
					
			return convertView;		
		}

		@Override
		public void onItemClick(AdapterView<?> view, View item, int pos, long id) {
			// pos indexes mFragments directly, the same list that getItem and getView read.
			showFragment(mFragments.get(pos));
		}	

	
	}


}
