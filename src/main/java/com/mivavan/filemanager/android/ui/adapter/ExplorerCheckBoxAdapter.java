/*
 * List adapter that shows each entry with an icon, name, path and checkbox, and is put into
 * selection mode when it is constructed. Ticking a box toggles the selection of that row, and
 * binding sets each box from the current selection.
 */
package com.mivavan.filemanager.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;

public abstract class ExplorerCheckBoxAdapter extends ExplorerBaseAdapter implements
		CompoundButton.OnCheckedChangeListener {
	public ExplorerCheckBoxAdapter(Context context) {
		super(context);
		startSelecting();
	}

	/**
	 * Set while getView itself sets a checkbox, so the listener call that setChecked triggers does
	 * not toggle the selection a second time.
	 */
	private boolean isCheckedByCode;

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.list_item_checkbox, null);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) convertView
					.findViewById(R.id.image_icon);
			holder.mFileName = (TextView) convertView
					.findViewById(R.id.list_item_file_name);
			holder.mFilePath = (TextView) convertView
					.findViewById(R.id.list_item_file_path);
			holder.mMultiCheck = (CheckBox) convertView
					.findViewById(R.id.check_item_temp);
			holder.mMultiCheck.setOnCheckedChangeListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExplorerEntry file = getFile(position);
		// Rows are recycled, so the position tag is refreshed on every bind; onCheckedChanged
		// reads it to find which row changed.
		holder.mMultiCheck.setTag(position);
		holder.mFileName.setText(file.getDisplayName());
		holder.mFilePath.setText(file.getDisplayPath());
		holder.mIcon.setImageResource(file.getIconResId());

		isCheckedByCode = true;
		holder.mMultiCheck.setChecked(isSelected(position));
		isCheckedByCode = false;
		return convertView;
	}

	/**
	 * Public so that subclasses can reach a row's views, for example to swap the icon once a
	 * thumbnail is ready.
	 */
	public static class ViewHolder {
		public ImageView mIcon;
		public TextView mFileName;
		public TextView mFilePath;
		public CheckBox mMultiCheck;

		protected ViewHolder() {
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isCheckedByCode) {
			int pos = (Integer) buttonView.getTag();
			toggleSelect(pos);
		}
	}
}
