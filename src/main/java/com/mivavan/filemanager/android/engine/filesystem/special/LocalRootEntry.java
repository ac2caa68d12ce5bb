/*
 * Presents the device root as a link entry. Its path and children come from whatever
 * FileUtils.getRootEntry returns at call time, while the name, icon, time column and permission
 * are fixed values.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class LocalRootEntry extends SpecialDirectoryEntry {

	public LocalRootEntry(Context context) {
		super(context);
	}

	public static final String PATH = "mivavan://device";

	@Override
	public int getIconResId() {
		return R.drawable.mimetype_dir_local_root;
	}

	@Override
	public String getName() {
		return getContext().getString(R.string.device);
	}

	@Override
	public String getLastModifiedTime() {
		return getContext().getString(R.string.system);
	}

	@Override
	public String getPermission() {
		return "";
	}

	@Override
	public String getPath() {
		// Both path and children become null when no root entry is available. getSrcLink is called
		// twice, so each call asks FileUtils again.
		return getSrcLink() == null ? null : getSrcLink().getPath();
	}

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		return getSrcLink() == null ? null : getSrcLink().getChilds();
	}

	@Override
	public FileType getType() {
		return FileType.LINK;
	}

	@Override
	public ExplorerEntry getSrcLink() {
		return FileUtils.getRootEntry();
	}
}
