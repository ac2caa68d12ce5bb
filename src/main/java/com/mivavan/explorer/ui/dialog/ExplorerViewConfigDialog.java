/*
 * Shows a dialog that edits an ExplorerConfig. The listener's original config is copied into radio
 * groups and check boxes, and on OK the widget state is read back into a new ExplorerConfig and
 * passed to the listener's onConfigChanged. getConfig and setConfig hold two mirrored mappings
 * between numeric view or sort codes and radio button ids, so a new code must be added to both.
 * Cancel sends nothing, and the listener is called only when OK is pressed.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.ExplorerConfig;
import com.mivavan.explorer.engine.IConfigChangedListener;
import com.mivavan.explorer.utils.ResourceHelper;

/**
 * Acts as the click listener for both dialog buttons, so an instance lives as long as the dialog
 * it configures.
 */
public class ExplorerViewConfigDialog implements DialogInterface.OnClickListener {
	private RadioGroup mViewGroup;

	private CheckBox mShowHiddenCheck;

	private RadioGroup mSortGroup;

	private CheckBox mSortAscCheck;

	private CheckBox mSortFolderFirstCheck;

	private IConfigChangedListener mConfigChangeListener;

	private ExplorerViewConfigDialog(View v) {
		mViewGroup = (RadioGroup) v
				.findViewById(R.id.radio_group_view_style);
		mShowHiddenCheck = (CheckBox) v
				.findViewById(R.id.check_show_hidden);

		mSortGroup = (RadioGroup) v
				.findViewById(R.id.radio_group_sort_order);
		mSortAscCheck = (CheckBox) v
				.findViewById(R.id.check_sort_asc);

		mSortFolderFirstCheck = (CheckBox) v
				.findViewById(R.id.check_folder_first);
		// When the boolean resource should_display_dialog is false, the tiles button is hidden, so
		// the user cannot pick code 206 from the dialog.
		boolean shouldDisplayDialog = v.getResources().getBoolean(
				R.bool.should_display_dialog);
		if (!shouldDisplayDialog)
			v.findViewById(R.id.radio_view_by_tiles).setVisibility(View.GONE);
	}

	// View types: 201 list, 202 detail list, 203 compact list, 204 grid,
	// 205 thumb, 206 tiles, 207 card.
	// Sort types: 101 name, 102 type, 103 size, 104 time.
	private ExplorerConfig getConfig() {
		// Stays 201 when no view button is checked, because getCheckedRadioButtonId then returns
		// -1 and matches none of the branches; the sort type falls back to 101 the same way.
		int viewBy = 201;
		int resId = mViewGroup.getCheckedRadioButtonId();
		if (resId == R.id.radio_view_by_list) {
			viewBy = 201;
		} else if (resId == R.id.radio_view_by_card) {
			viewBy = 207;
		} else if (resId == R.id.radio_view_by_compact_list) {
			viewBy = 203;
		} else if (resId == R.id.radio_view_by_detail_list) {
			viewBy = 202;
		} else if (resId == R.id.radio_view_by_grid) {
			viewBy = 204;
		} else if (resId == R.id.radio_view_by_thumb) {
			viewBy = 205;
		} else if (resId == R.id.radio_view_by_tiles) {
			viewBy = 206;
		}
		int sortType = 101;
		resId = mSortGroup.getCheckedRadioButtonId();
		if (resId == R.id.radio_sort_by_name) {
			sortType = 101;
		} else if (resId == R.id.radio_sort_by_size) {
			sortType = 103;
		} else if (resId == R.id.radio_sort_by_time) {
			sortType = 104;
		} else if (resId == R.id.radio_sort_by_type) {
			sortType = 102;
		}
		boolean sortAsc = mSortAscCheck.isChecked();
		boolean showHidden = mShowHiddenCheck.isChecked();
		boolean sortFolderFirst = mSortFolderFirstCheck.isChecked();
		return new ExplorerConfig(sortType, sortAsc, sortFolderFirst,
				viewBy, showHidden);
	}
	

	private void setConfig(ExplorerConfig config) {
		// Codes outside the listed cases leave the group's current selection unchanged; viewType
		// 206 still checks the tiles button even when the constructor has hidden it.
		switch (config.viewType) {
		case 207:
			mViewGroup.check(R.id.radio_view_by_card);
			break;
		case 203:
			mViewGroup.check(R.id.radio_view_by_compact_list);
			break;
		case 202:
			mViewGroup.check(R.id.radio_view_by_detail_list);
			break;
		case 204:
			mViewGroup.check(R.id.radio_view_by_grid);
			break;
		case 201:
			mViewGroup.check(R.id.radio_view_by_list);
			break;
		case 206:
			mViewGroup.check(R.id.radio_view_by_tiles);
			break;
		case 205:
			mViewGroup.check(R.id.radio_view_by_thumb);
			break;
		}
		switch (config.sortType) {
		case 101:
			mSortGroup.check(R.id.radio_sort_by_name);
			break;
		case 103:
			mSortGroup.check(R.id.radio_sort_by_size);
			break;
		case 104:
			mSortGroup.check(R.id.radio_sort_by_time);
			break;
		case 102:
			mSortGroup.check(R.id.radio_sort_by_type);
			break;
		}
		mSortAscCheck.setChecked(config.sortAsc);
		mSortFolderFirstCheck.setChecked(config.sortFolderFirst);
		mShowHiddenCheck.setChecked(config.showHidden);
	}

	public static Dialog showDialog(Activity context,
			IConfigChangedListener listener) {
		AlertDialog.Builder ad = new AlertDialog.Builder(context);
		View v = ResourceHelper.getInflater(context).inflate(
				R.layout.dialog_explorer_view_config, null);
		ExplorerViewConfigDialog dialog = new ExplorerViewConfigDialog(v);
		dialog.setConfigChangeListener(listener);
		// The listener must be non-null, because setConfigChangeListener calls getOriginalConfig
		// on it, and the widgets are filled before the dialog is built.
		dialog.setConfig(listener.getOriginalConfig());
		ad.setView(v);
		ad.setTitle(R.string.view_style);
		// The same instance handles both buttons, and onClick tells them apart by the which
		// argument.
		ad.setPositiveButton(android.R.string.ok, dialog);
		ad.setNegativeButton(android.R.string.cancel, dialog);
		Dialog d = ad.create();
		d.show();
		return d;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Only BUTTON_POSITIVE reaches the listener, with a config built from the widgets at
			// click time; the negative button matches no case and does nothing.
			mConfigChangeListener.onConfigChanged(getConfig());
		}
	}

	public void setConfigChangeListener(IConfigChangedListener mConfigChangeListener) {
		this.mConfigChangeListener = mConfigChangeListener;
		ExplorerConfig config = mConfigChangeListener.getOriginalConfig();
		setConfig(config);
	}
}
