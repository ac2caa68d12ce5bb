/*
 * Receives the directory picked in the search rule dialog: an entry that FileUtils.searchable
 * rejects produces an error toast with its name, and any other entry becomes the dialog's search
 * root through onLoad.
 */
package com.mivavan.explorer.ui.dialog;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.utils.FileUtils;
import com.mivavan.explorer.utils.SuperToast;

class DirectoryConsumer implements Consumable<ExplorerEntry> {
	final SearchRuleDialog dialog;

	DirectoryConsumer(final SearchRuleDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean consume(final ExplorerEntry file) {
		if(!FileUtils.searchable(file)) {
			final String message = String.format(dialog.getString(R.string.err_invalid_directory), file.getName());
			SuperToast.showError(dialog, message);
			
		} else {
			dialog.onLoad(file);
		}

		// Returns true whether or not the entry was accepted.
		return true;
	}
}
