/*
 * Shows a narrow list of entry icons, with a home entry first and the root entry's children after
 * it. Tapping an icon passes that entry to ExplorerRetainFragment.load. Because it extends
 * ExplorerBaseFragment, this pane can also be collapsed into the holder like the other explorer
 * panes.
 */
package com.mivavan.explorer.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.filesystem.special.ExplorerRootEntry;
import com.mivavan.explorer.engine.filesystem.special.HomeEntry;
import com.mivavan.explorer.ui.factory.FragmentFactory;
import com.mivavan.explorercore.fs.ExplorerEntry;

import java.util.ArrayList;
import java.util.List;

public class MinimizedOverviewFragment extends ExplorerBaseFragment implements OnItemClickListener {
	public static final String FRAGMENT_TAG = "MinimizedOverviewFragment";	
	
	private ListView mOverviewList;
	/**
	 * Looked up by tag at the end of onActivityCreated and used only by onItemClick.
	 */
	private ExplorerRetainFragment mExplorerRetainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = FragmentFactory.inflateFragment(inflater, mTheme, R.layout.fragment_overview_minimized);
		mOverviewList = (ListView) find(view, R.id.list_overview_mini);		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If loading the roots throws, the error is logged and the list gets no adapter or click
		// listener. The retainer lookup below still runs because it is outside the try.
		try {
			// Copied into a new ArrayList so that inserting the home entry does not change the
			// root entry's own child collection.
			ArrayList<ExplorerEntry> list = new ArrayList<ExplorerEntry>(ExplorerRootEntry.getInstance(getActivity()).getChilds());
			// Inserted at index 0, so roots [A, B] become [Home, A, B] and row 0 is always home.
			list.add(0, new HomeEntry(getActivity()));
			MiniOverviewAdapter adapter = new MiniOverviewAdapter(getActivity(), list);
			
			mOverviewList.setAdapter(adapter);
			mOverviewList.setOnItemClickListener(this);
		} catch (Exception e) {
			Log.e(FRAGMENT_TAG, "Could not load root entries", e);
		}
		mExplorerRetainer = (ExplorerRetainFragment) findFragmentByTag("ExplorerRetainFragment");
	}
	
	@Override
	public void onItemClick(AdapterView<?> view, View item, int pos, long id) {
		// The entry comes from the adapter, so positions match the list built in
		// onActivityCreated.
		ExplorerEntry entry = (ExplorerEntry) view.getItemAtPosition(pos);
		
		mExplorerRetainer.load(entry);
	}
	

	private class MiniOverviewAdapter extends ArrayAdapter<ExplorerEntry> {

		public MiniOverviewAdapter(Context context,
				List<ExplorerEntry> objects) {
			// Resource and text-view ids are 0 because getView is overridden and builds its own
			// ImageView, so ArrayAdapter never inflates a layout.
			super(context, 0, 0 , objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image;
			if (convertView == null) {
				image = new ImageView(getContext());				
				// Each row is as tall as the action bar dimension and as wide as the list.
				int size = getContext().getResources().getDimensionPixelSize(R.dimen.action_bar_height);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, size);
				image.setLayoutParams(params);
				image.setPadding(5, 5, 5, 5);
				image.setScaleType(ScaleType.CENTER_INSIDE);
				convertView = image;
			} else {
				image = (ImageView) convertView;
			}
			// The icon is set on every call, so a recycled row always shows the icon for its
			// current entry.
			image.setImageDrawable(mTheme.getIcon(getItem(position)));			
			return convertView;
		}
	}
}
