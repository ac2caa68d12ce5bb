/*
 * Single-method callback that receives the ProtocolType passed to onSelected.
 */
package com.mivavan.filemanager.android.engine;

import com.mivavan.remote.profile.ProtocolType;

public interface IOnProtocolSelectedListener {
	public void onSelected(ProtocolType mode);
}
