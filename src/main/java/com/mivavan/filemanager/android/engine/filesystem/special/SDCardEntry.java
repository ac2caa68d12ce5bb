/*
 * Links to the SD card entry that FileUtils supplies, fetched again on every call. It shows that
 * entry with a fixed name, icon, system time label and an empty permission.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class SDCardEntry extends SpecialDirectoryEntry {

	public SDCardEntry(Context context) {
		super(context);
	}

	public static final String PATH = "mivavan://sdcard";

	@Override
	public FileType getType() {
		return FileType.LINK;
	}

	@Override
	public int getIconResId() {
		return R.drawable.mimetype_dir_sdcard;
	}

	@Override
	public String getName() {
		return getContext().getString(R.string.sdcard);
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
		// When FileUtils has no SD card entry, the path falls back to the root path "/".
		return getSrcLink() == null ? "/" : getSrcLink().getPath();
	}

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		// An unmounted card lists as an empty list rather than null. When the card is mounted, the
		// children come straight from the linked entry.
		return FileUtils.isSDCardMounted() ? getSrcLink().getChilds()
				: new ArrayList<ExplorerEntry>();
	}

	@Override
	public ExplorerEntry getSrcLink() {
		return FileUtils.getSDCardEntry();
	}

}
