/*
 * Holds the name TextView that ProtocolAdapter caches per row.
 */
package com.mivavan.explorer.ui.dialog;

import android.widget.TextView;

class ProtocolAdapterViewHolder {
	TextView mName;
}
