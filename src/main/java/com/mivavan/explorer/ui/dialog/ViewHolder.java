/*
 * Caches a row's name view so recycled rows skip the lookup.
 */
package com.mivavan.explorer.ui.dialog;

import android.widget.TextView;

class ViewHolder {
	TextView  mFileName;
}
