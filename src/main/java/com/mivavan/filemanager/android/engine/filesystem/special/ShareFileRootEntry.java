/*
 * Provides the file-sharing folder at a fixed path. Its only child is a StartHttpShareEntry built
 * from the same context.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.filesystem.action.StartHttpShareEntry;

import java.io.IOException;
import java.util.ArrayList;

public class ShareFileRootEntry extends SpecialDirectoryEntry {

	public ShareFileRootEntry(Context context) {
		super(context);
	}

	public static final String PATH = "mivavan://sharer";

	@Override
	public String getName() {
		return getContext().getString(R.string.share_file);
	}

	@Override
	public String getPath() {
		return PATH;
	}

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		// A single new start entry is made on every listing, so nothing carries over between calls
		// and the list never holds more than one entry.
		ArrayList<ExplorerEntry> result = new ArrayList<ExplorerEntry>();
		result.add(new StartHttpShareEntry(getContext()));
		return result;
	}

	@Override
	public int getIconResId() {
		return R.drawable.mimetype_dir_share;
	}
}
