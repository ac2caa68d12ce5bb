/*
 * Answers the unsaved-changes prompt. The positive button saves through the fragment, if it is
 * still attached, and keeps the editor open. Any other button finishes without saving.
 */
package com.mivavan.explorer.ui.activity.viewer;

import android.content.DialogInterface;

class ConfirmSaveListener implements DialogInterface.OnClickListener {
	final TextEditorActivity activity;

	ConfirmSaveListener(TextEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			dialog.dismiss();

			if (this.activity.mFragment.isAdded()) {
				this.activity.mFragment.save();
			}

		} else {
			this.activity.finish();
		}
	}
}
