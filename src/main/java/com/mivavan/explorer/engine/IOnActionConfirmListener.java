/*
 * Callback that receives an int code for the confirmed action type.
 */
package com.mivavan.explorer.engine;

public interface IOnActionConfirmListener {
	void onAction(int typeAction);
}
