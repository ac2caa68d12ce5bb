/*
 * Collects collapsed fragments and lists their names as vertical text, one row per fragment.
 * Collapsible fragments add themselves with addCollapsed. Tapping a row removes that fragment from
 * the list and calls its onShow to bring it back. After each change, the container holding this
 * fragment is shown while at least one fragment is collapsed and hidden otherwise.
 */
package com.mivavan.filemanager.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mivavan.filemanager.R;
import com.mivavan.filemanager.utils.ResourceHelper;

import java.util.ArrayList;

import vn.lmchanh.lib.widget.common.VerticalTextView;

public class CollapseHolderFragment extends BaseFragment {

	public static final String FRAGMENT_TAG = "CollapseHolderFragment";

	/**
	 * The order of this list is the row order. The adapter reads it directly, so each change must
	 * be followed by notifyDataSetChanged.
	 */
	private ArrayList<CollapsibleFragment> mFragments = new ArrayList<CollapsibleFragment>();

	private CollapsibeFragmentAdapter mAdapter = new CollapsibeFragmentAdapter();

	private ListView mList;

	private View mParentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_collapse_holder, null, false);
		mList = (ListView)root.findViewById(R.id.list_collapsed_fragment_holder);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The parent container, not this fragment's own view, is what gets hidden when nothing is
		// collapsed. It is only set here, so addCollapsed and showFragment, which call
		// updateCollapsion without a null check, must not run before this.
		mParentView = (View)getView().getParent();

		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(mAdapter);

		updateCollapsion();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the references on detach means a re-attached holder starts with no collapsed
		// entries.
		mFragments.clear();
	}

	public void clear() {
		mFragments.clear();
		mAdapter.notifyDataSetChanged();
		// clear may run before onActivityCreated, while the parent view is still null, so it skips
		// the visibility update.
		if (mParentView != null) {
			updateCollapsion();
		}
	}

	public void addCollapsed(CollapsibleFragment fragment) {
		mFragments.add(fragment);
		mAdapter.notifyDataSetChanged();
		updateCollapsion();
	}

	public void showFragment(CollapsibleFragment fragment) {
		// The entry is removed before onShow, so the strip and possibly its container update even
		// when the fragment's own show is skipped.
		mFragments.remove(fragment);
		mAdapter.notifyDataSetChanged();
		updateCollapsion();

		fragment.onShow();
	}

	private void updateCollapsion() {
		if (mFragments.size() > 0) {
			mParentView.setVisibility(View.VISIBLE);
		} else {
			mParentView.setVisibility(View.GONE);
		}
	}

	private class CollapsibeFragmentAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_collapse, null);
				holder = new ViewHolder();
				holder.text = (VerticalTextView) convertView.findViewById(R.id.text_collapse_fragment);
				// Text color and size are set only when a row view is first created; recycled
				// views keep them.
				holder.text.setTextColor(ResourceHelper.getThemeColor(getActivity(), R.attr.explorerTextColor));
				holder.text.setTextSize((int)getResources().getDimension(R.dimen.explorer_text_small));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			CollapsibleFragment fragment = mFragments.get(position);
			holder.text.setText(FragmentInfo.getName(fragment));

			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			CollapsibleFragment fragment = mFragments.get(position);
			showFragment(fragment);
			
		}

	}

	private static class ViewHolder {
		VerticalTextView text;
	}
}
