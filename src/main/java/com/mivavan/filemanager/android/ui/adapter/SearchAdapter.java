/*
 * Adapter for search results that fills itself as a SearchTask reports matches. It forwards each
 * report, the success and any failure to an optional outside callback. Starting a search or
 * clearing the list cancels any running task first, so the adapter keeps at most one search of its
 * own. Hidden files are shown, thumbnails are off and results are sorted with sort code 100.
 */
package com.mivavan.filemanager.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.common.asyncTask.TaskCallBack;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.task.SearchTask;

public class SearchAdapter extends ExplorerBaseAdapter {

	private TaskCallBack<ExplorerEntry, Void> mSearchCallback;
	private SearchTask mSearcher;

	public SearchAdapter(Context context) {
		super(context);
		mCurrentSortType = 100;
		showHidden = true;
		disableThumb();
	}

	public void setSearchCallback(TaskCallBack<ExplorerEntry, Void> callback) {
		mSearchCallback = callback;
	}

	/**
	 * clear() cancels the previous task and empties the list before a new task is created. Each
	 * report is added without an explicit notify, though the re-sort inside add still notifies the
	 * view when it has a comparator.
	 */
	public void search(SearchTask.SearchFilter filter) {
		clear();
		mSearcher = new SearchTask();
		mSearcher.setCallback(new TaskCallBack<ExplorerEntry, Void>() {

			@Override
			public void onReport(ExplorerEntry report) {
				add(false, report);
				if (mSearchCallback != null) {
					mSearchCallback.onReport(report);
				}
			}

			@Override
			public void onSuccess(Void result) {
				if (mSearchCallback != null) {
					mSearchCallback.onSuccess(result);
				}
			}

			@Override
			public void onFail(Throwable exception) {
				if (mSearchCallback != null) {
					mSearchCallback.onFail(exception);
				}
			}
		});
		mSearcher.execute(filter);
	}

	/**
	 * Returns whatever cancel reports, or false when there is no task or it was already cancelled;
	 * the task reference is kept.
	 */
	public boolean stopSearch() {
		if (mSearcher != null && !mSearcher.isCancelled()) {
			return mSearcher.cancel(false);
		}
		return false;
	}

	@Override
	public void clear() {
		// Cancels without interrupting and drops the task reference before the base clear empties
		// the lists; a task that was already cancelled stays referenced.
		if (mSearcher != null && !mSearcher.isCancelled()) {
			mSearcher.cancel(false);
			mSearcher = null;
		}
		super.clear();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.list_item_search_result, null);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView
					.findViewById(R.id.image_icon);
			holder.mFileName = (TextView) convertView
					.findViewById(R.id.list_item_file_name);
			holder.mFilePath = (TextView) convertView
					.findViewById(R.id.list_item_file_path);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExplorerEntry file = (ExplorerEntry) getItem(position);
		holder.mFileName.setText(file.getDisplayName());
		holder.mFilePath.setText(file.getDisplayPath());
		holder.mIcon.setImageResource(file.getIconResId());
		return convertView;
	}

	private static class ViewHolder {
		ImageView mIcon;
		TextView mFileName;
		TextView mFilePath;
	}

}
