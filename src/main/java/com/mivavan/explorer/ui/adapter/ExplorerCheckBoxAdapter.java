/*
 * Shows file entries as rows with an icon, name, path and checkbox, and turns checkbox clicks into
 * selection toggles on the base adapter. getView binds each row and sets the checkbox from
 * isSelected. onCheckedChanged sends user clicks to toggleSelect, using the row position stored in
 * the checkbox tag, while a flag keeps the adapter's own setChecked calls out of the selection.
 */
package com.mivavan.explorer.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.explorer.ExplorerConst;
import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.ui.theme.ThemedContext;

public abstract class ExplorerCheckBoxAdapter extends ExplorerBaseAdapter implements CompoundButton.OnCheckedChangeListener {

	// Set while the checkbox state is updated from getView, so the listener ignores it
	private boolean isCheckedByCode;

	public ExplorerCheckBoxAdapter(ThemedContext context) {
		super(context);
		// Selection mode is switched to MULTI at construction, so every subclass starts in
		// multi-select.
		changeMode(ExplorerConst.ExplorerMode.MULTI);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if (convertView == null) {
			view = inflateItem(R.layout.list_item_checkbox);
			holder = new ViewHolder();
			holder.mIcon = (ImageView) view.findViewById(R.id.image_icon);
			holder.mFileName = (TextView) view.findViewById(R.id.list_item_file_name);
			holder.mFilePath = (TextView) view.findViewById(R.id.list_item_file_path);
			holder.mMultiCheck = (CheckBox) view.findViewById(R.id.check_item_temp);
			holder.mMultiCheck.setOnCheckedChangeListener(this);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		ExplorerEntry file = getFile(position);
		// The position is tagged again on each bind because recycled rows move between positions;
		// the listener reads this tag to know which entry to toggle.
		holder.mMultiCheck.setTag(position);
		holder.mFileName.setText(file.getDisplayName());
		holder.mFilePath.setText(file.getDisplayPath());
		holder.mIcon.setImageDrawable(getIcon(file));
		// setChecked calls the listener synchronously when the state changes, so without raising
		// the flag, rebinding a recycled row would toggle that position's selection.
		isCheckedByCode = true;
		holder.mMultiCheck.setChecked(isSelected(position));
		isCheckedByCode = false;
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isCheckedByCode) {
			int position = (Integer) buttonView.getTag();
			toggleSelect(position);
		}
	}

	protected static class ViewHolder {
		public ImageView mIcon;
		public TextView mFileName;
		public TextView mFilePath;
		public CheckBox mMultiCheck;
	}
}
