/*
 * Lists search results with a checkbox on each row and runs one search task at a time. The
 * constructor switches the adapter to multi-choice mode, so rows are selectable from the start.
 * search clears the list, which cancels any running task, then starts a new task whose fail,
 * report and success events are passed on to the callback given to setSearchCallback. Checkbox
 * clicks feed toggleSelect, except while a row is being bound.
 */
package com.mivavan.explorer.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.explorer.ExplorerConst.ExplorerMode;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.filter.SearchFilter;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.LazyTaskCallback;
import com.mivavan.explorer.engine.task.SearchTask;

public class SearchAdapter extends ExplorerBaseAdapter implements OnCheckedChangeListener {

	private boolean mCheckByCode;
	private SearchTask mSearcher;

	public SearchAdapter(Context context) {
		super(context);
		changeMode(ExplorerMode.MULTI);
		mCurrentSortType = 100;
		mIsShowHidden = true;
	}

	@Override
	public void clear() {
		if (mSearcher != null && !mSearcher.isCancelled()) {
			mSearcher.cancel(false);
			// Dropping the reference makes a later stopSearch return false instead of cancelling
			// the old task again.
			mSearcher = null;
		}
		super.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflateItem(R.layout.list_item_search_result);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView.findViewById(R.id.image_icon);
			holder.mFileName = (TextView) convertView.findViewById(R.id.list_item_file_name);
			holder.mCheck = (CheckBox) convertView.findViewById(R.id.check_search_result);
			holder.mCheck.setOnCheckedChangeListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExplorerEntry entry = getItem(position);
		holder.mFileName.setText(entry.getName());
		holder.mIcon.setImageDrawable(getIcon(entry));
		// Suppress the checked-change listener while binding the row
		mCheckByCode = true;
		// Without the flag, setChecked on a recycled checkbox would fire onCheckedChanged and flip
		// this row's stored selection.
		holder.mCheck.setChecked(isSelected(position));
		// One listener serves every row, so the tag carries the row position to onCheckedChanged.
		holder.mCheck.setTag(position);
		mCheckByCode = false;
		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!mCheckByCode) {
			// Only user taps reach here; the tagged position is added to or removed from the
			// selection.
			toggleSelect((Integer) buttonView.getTag());
		}
	}

	public void search(SearchFilter filter) {
		clear();
		mSearcher = new SearchTask(mContext);
		mSearcher.setCallback(new LazyTaskCallback() {

			@Override
			public void onFail(Throwable e) {
				// Each event is dropped when no callback has been set; reports are cast to entries
				// before being passed on.
				if (mSearchCallback != null)
					mSearchCallback.onFail(e);
			}

			@Override
			public void onReport(Object entry) {
				if (mSearchCallback != null)
					mSearchCallback.onReport((ExplorerEntry) entry);
			}

			@Override
			public void onSuccess(Object success) {
				if (mSearchCallback != null)
					mSearchCallback.onSuccess((Void) success);
			}

		});
		mSearcher.executeOnExecutor(filter);
	}

	public void setSearchCallback(TaskCallBack mSearchCallback) {
		this.mSearchCallback = mSearchCallback;
	}

	public boolean stopSearch() {
		if (mSearcher != null && !mSearcher.isCancelled()) {
			// Unlike clear, the task reference is kept, so a later clear still checks its
			// cancelled state.
			return mSearcher.cancel(false);
		}
		return false;
	}

	TaskCallBack mSearchCallback;
}
