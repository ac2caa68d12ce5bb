/*
 * Shows saved search rules by name, reading them from the database when constructed. create first
 * seeds five default rules (images, video, music, APKs and a zero-size rule) under external
 * storage, only on the first run as tracked by a boolean preference.
 */
package com.mivavan.explorer.ui.fragment;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.filter.SearchFilter;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.core.util.PrefUtils;
import com.mivavan.explorer.utils.ResourceHelper;

import java.util.ArrayList;

class SearchRuleAdapter extends ArrayAdapter<SearchFilter> {

	public SearchRuleAdapter(Context context) {
		// The list is fixed at construction, so showing changed rules requires a new adapter; the
		// layout id -1 is never used because getView inflates its own layout.
		super(context, -1, DbHelper.getInstance(context).getAllFilters());
	}
	
	static SearchRuleAdapter create(Context context) {
		setupDefault(context);
		
		return new SearchRuleAdapter(context);
	}

	private static void setupDefault(Context context) {
		// Setup default rules
		if (!PrefUtils.getBooleanPreference(context, "SEARCH_SETUP", false)) {
			// The flag is written before the inserts, so the seeding runs at most once for this
			// preference store.
			PrefUtils.setBooleanPreference(context, "SEARCH_SETUP", true);
			// Defaults are rooted at the external storage directory, independent of the fragment's
			// root.
			FileEntry root = new FileEntry(Environment.getExternalStorageDirectory());
			
			ArrayList<SearchFilter> filters = new ArrayList<SearchFilter>();
			SearchFilter filter = new SearchFilter(context, root, true, false, false, false, "", false, "jpg png bmp gif tif", 100, -1);
			filter.mName = context.getString(R.string.search_all_image);
			filters.add(filter);
			
			filter = new SearchFilter(context, root, true, false, false, false, "", false, "3gp avi mov mp4 mpg rm vob wmv", 500, -1);
			filter.mName = context.getString(R.string.search_all_video);
			filters.add(filter);
			
			filter = new SearchFilter(context, root, true, false, false, false, "", false, "mp3 wav wma", 1000, -1);
			filter.mName = context.getString(R.string.search_all_music);
			filters.add(filter);
			
			filter = new SearchFilter(context, root, true, false, false, false, "", false, "apk", -1, -1);
			filter.mName = context.getString(R.string.search_all_apk);
			filters.add(filter);
			
			filter = new SearchFilter(context, root, true, false, false, false, "", false, "", 0, 0);
			filter.mName = context.getString(R.string.search_all_zero);
			filters.add(filter);
			
			for(SearchFilter f :filters) {
				DbHelper.getInstance(context).insertSearchRule(f);
			}
		}
	}



	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			// The inflated root must be a TextView, since it is cast below.
			view = ResourceHelper.getInflater(getContext()).inflate(R.layout.list_item_search_rule, null);
		}
		
		TextView tv = (TextView)view;
		
		// Only the rule's name is displayed.
		tv.setText(getItem(position).mName);
		
		
		
		return tv;
	}

}
