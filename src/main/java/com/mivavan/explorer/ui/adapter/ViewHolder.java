/*
 * Caches a row's name, checkbox and icon views so recycled rows skip lookups.
 */
package com.mivavan.explorer.ui.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView mFileName;
	CheckBox mCheck;
	ImageView mIcon;
}
