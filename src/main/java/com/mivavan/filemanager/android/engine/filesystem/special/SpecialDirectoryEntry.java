/*
 * Base for virtual directories that sit at the top of the tree, outside the real file system. Each
 * subclass is a directory with no parent, no parent path, no link source and no thumbnails. All of
 * them share the logic-directory context menu, and each subclass supplies its own name, path and
 * children.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.LogicEntry;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.menu.ActionInfo;
import com.mivavan.filemanager.R;

public abstract  class SpecialDirectoryEntry extends LogicEntry {

	protected SpecialDirectoryEntry(Context context) {
		super(context);
	}

	@Override
	public String getParentPath() {
		return null;
	}

	@Override
	public ExplorerEntry getParent() {
		return null;
	}

	@Override
	public FileType getType() {
		return FileType.DIRECTORY;
	}

	@Override
	public ExplorerEntry getSrcLink() {
		return null;
	}

	@Override
	public boolean thumbCreatable() {
		return false;
	}

	@Override
	public ActionSet getActions(Context context) {
		// Subclasses such as the temporary directory add their own actions on top of this set.
		return ActionInfo.inflateResource(context,
				R.menu.context_menu_logic_directory);
	}
}
