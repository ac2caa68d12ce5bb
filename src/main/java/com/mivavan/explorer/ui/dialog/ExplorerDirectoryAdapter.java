/*
 * Lists a folder's children for the destination picker as small rows, each with an icon and a
 * name. Setting a folder clears the rows and fills them from an asynchronous browse, and results
 * for a folder that is no longer current are ignored.
 */
package com.mivavan.explorer.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.core.util.drawable.SizedDrawable;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.engine.task.BrowseTask;
import com.mivavan.explorer.ui.adapter.ExplorerBaseAdapter;

import java.util.ArrayList;

class ExplorerDirectoryAdapter extends ExplorerBaseAdapter {

	/**
	 * Holds -1 until the constructor reads the small thumbnail dimension.
	 */
	int iconSize = -1;

	public ExplorerDirectoryAdapter(Context context) {
		super(context);

		// Sorting is fixed to ascending with folders first. Whether hidden entries are shown
		// follows the preference read once at construction.
		mCurrentSortType = 101;
		mSortAsc = true;
		mSortFolderFirst = true;
		mIsShowHidden = ExplorerPreference.getShowHidden(context);
		iconSize = (int) context.getResources().getDimension(R.dimen.thumb_size_small);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder item;
		if (convertView == null) {
			convertView = inflateItem(R.layout.list_item_simple_small);
			// Resource 0 removes the row background.
			convertView.setBackgroundResource(0);
			item = new ViewHolder();

			item.mFileName = (TextView) convertView.findViewById(R.id.list_item_file_name);

			convertView.setTag(item);
		} else {
			item = (ViewHolder) convertView.getTag();
		}

		ExplorerEntry entry = getItem(position);

		// Scales each icon to a square of iconSize pixels before it is placed left of the name.
		SizedDrawable icon = new SizedDrawable(getIcon(entry), iconSize, iconSize);

		item.mFileName.setText(entry.getName());
		item.mFileName.setCompoundDrawables(icon, null, null, null);

		return convertView;
	}

	@Override
	public void setCurrentDirectory(ExplorerEntry currentDirectory) {
		super.setCurrentDirectory(currentDirectory);

		// Clearing first keeps the previous folder's rows from showing while the new listing
		// loads.
		clear();

		// A listing is taken only while its folder is still the current one, as ExplorerAdapter
		// does, so a folder left before it loaded does not replace the new listing.
		BrowseTask.browse(mContext, currentDirectory, mIsShowHidden, true, new TaskCallBack.SimpleTaskCallback<ArrayList<ExplorerEntry>>() {
			@Override
			public void onSuccess(ArrayList<ExplorerEntry> entries) {
				if (currentDirectory.equals(getCurrentDirectory()))
					addAll(entries);
			}

			@Override
			public void onFail(Throwable e) {
				if (currentDirectory.equals(getCurrentDirectory()))
					handleException(e);
			}
		});
	}
}
