package com.mivavan.explorer.ui.adapter;

import android.widget.TextView;

/**
 * Cached in the row tag so findViewById runs once per row view.
 */
class ExplorerSubAdapter$ViewHolder {
	TextView mFileName;
}
