/*
 * Wraps a plain file found through a library query, so its context menu gains a browse-parent
 * action and thumbnails are made for the media, package and ebook types.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;
import android.content.res.Resources;

import com.mivavan.explorer.local.FileEntry;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.menu.ActionInfo;
import com.mivavan.filemanager.R;

import java.io.File;

public class LibraryContentEntry extends FileEntry {
	public LibraryContentEntry(File file) {
		super(file);
	}

	@Override
	public ActionSet getActions(Context context) {
		Resources res = context.getResources();
		ActionSet actions = super.getActions(context);
		// Index 0 puts browse-parent ahead of every action that the base FileEntry supplies.
		actions.add(
				0,
				new ActionInfo(res.getString(R.string.browse_parent), res
						.getDrawable(R.drawable.ico_browse),
						R.id.action_browse_parent));

		return actions;
	}

	@Override
	public boolean thumbCreatable() {
		// Any type not listed here gets no thumbnail.
		switch (getType()) {
		case IMAGE:
		case SOUND:
		case APK:
		case VIDEO:
		case EBOOK:
			return true;
		default:
			return false;
		}
	}
}
