/*
 * Compact adapter for one directory's contents, with at most one selected row used as a highlight.
 * Setting the current directory clears the list and starts an asynchronous BrowseTask whose
 * callback fills the adapter through addAll. The two-argument form also drops action entries,
 * selects the highlight entry and scrolls the attached AdapterView to it. Thumbnails are disabled;
 * each row shows a small icon beside the name and uses the base background for hover and
 * selection.
 */
package com.mivavan.filemanager.android.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.action.ActionEntry;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.task.BrowseTask;

import java.util.ArrayList;

import vn.lmchanh.lib.drawable.SizedDrawable;

public class ExplorerSubAdapter extends ExplorerBaseAdapter {

	private int defaultTextColor = -1;
	private int iconSize = -1;

	public ExplorerSubAdapter(Context context) {
		super(context);
		mCurrentSortType = 101;
		disableThumb();
		iconSize = (int) context.getResources().getDimension(
				R.dimen.thumb_size_small);
	}

	/**
	 * When file equals the current directory, no reload happens and only the highlight changes;
	 * file must not be null.
	 */
	public void SetCurrentDirectory(final ExplorerEntry file,
			final ExplorerEntry highLight) {
		if (file.equals(getCurrentDirectory())) {
			toggleSelect(highLight);
		} else {
			super.SetCurrentDirectory(file);
			TaskCallBack.SimpleTaskCallback<ArrayList<ExplorerEntry>> callback = new TaskCallBack.SimpleTaskCallback<ArrayList<ExplorerEntry>>() {
				@Override
				public void onSuccess(ArrayList<ExplorerEntry> result) {
					// Walks backward so that removing an action entry does not shift entries that
					// have not been checked yet.
					for (int i = result.size() - 1; i >= 0; --i) {
						if (result.get(i) instanceof ActionEntry) {
							result.remove(i);
						}
					}
					addAll(result);
					toggleSelect(highLight);
					AdapterView<?> view = getAdapterView();
					// Read after addAll has sorted the list, so this is the highlight's place in
					// the sorted order; it is -1 when the highlight is not in the result, and then
					// no scroll happens.
					int pos = getPosition(highLight);
					if (view != null && pos != -1) {
						view.setSelection(pos);
					}
				}

				@Override
				public void onFail(Throwable exception) {
					handleException(exception);
				}
			};
			// Cleared before browsing so the old directory's rows disappear while the new list
			// loads.
			clear();
			BrowseTask.browse(getContext(), file, showHidden, false, callback);
		}

	}

	@Override
	public void SetCurrentDirectory(final ExplorerEntry file) {
		super.SetCurrentDirectory(file);
		TaskCallBack.SimpleTaskCallback<ArrayList<ExplorerEntry>> callback = new TaskCallBack.SimpleTaskCallback<ArrayList<ExplorerEntry>>() {
			@Override
			public void onSuccess(ArrayList<ExplorerEntry> result) {
				addAll(result);
			}

			@Override
			public void onFail(Throwable exception) {
				handleException(exception);
			}
		};
		clear();
		BrowseTask.browse(getContext(), file, showHidden, false, callback);
	}

	@Override
	public void toggleSelect(int pos) {
		if (pos != -1) {
			unselectAll();
			super.toggleSelect(pos);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.list_item_simple_small, null);
			holder = new ViewHolder();
			holder.mFileName = (TextView) convertView
					.findViewById(R.id.list_item_file_name);
			// -1 marks the colour as not yet read; it is captured from the first inflated row
			// only.
			if (defaultTextColor == -1) {
				defaultTextColor = holder.mFileName.getTextColors()
						.getDefaultColor();
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExplorerEntry file = (ExplorerEntry) getItem(position);
		// Wraps the icon to iconSize on both sides, the small thumbnail dimension read in the
		// constructor.
		Drawable icon = new SizedDrawable(getResources().getDrawable(
				file.getIconResId()), iconSize, iconSize);
		holder.mFileName.setText(file.getDisplayName());
		holder.mFileName.setCompoundDrawables(icon, null, null, null);

		fillBackground(position, convertView);

		return convertView;
	}

	private static class ViewHolder {
		TextView mFileName;
	}

}
