/*
 * Single-method callback that hands an implementer an int action id.
 */
package com.mivavan.filemanager.android.engine;

public interface IOnActionConfirmListener {
	public void onAction(int id);
}
