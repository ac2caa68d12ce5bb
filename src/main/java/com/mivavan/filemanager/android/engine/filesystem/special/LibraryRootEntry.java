/*
 * Acts as the fixed library folder. Its children are six category entries, each built fresh from
 * the shared context, and the image category among them names this folder as its parent.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;

import java.io.IOException;
import java.util.ArrayList;

public class LibraryRootEntry extends SpecialDirectoryEntry {

	public LibraryRootEntry(Context context) {
		super(context);
	}

	public static final String PATH = "mivavan://library";

	@Override
	public String getName() {
		return getContext().getString(R.string.library);
	}

	@Override
	public String getPath() {
		return PATH;
	}

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		// The order of these adds is the order in which the categories are listed. Each call makes
		// new instances rather than reusing earlier ones.
		ArrayList<ExplorerEntry> result = new ArrayList<ExplorerEntry>();
		result.add(new ApkRootEntry(getContext()));
		result.add(new MusicRootEntry(getContext()));
		result.add(new VideoRootEntry(getContext()));
		result.add(new ImageRootEntry(getContext()));
		result.add(new DocumentRootEntry(getContext()));
		result.add(new EbookRootEntry(getContext()));
		return result;
	}

	@Override
	public int getIconResId() {
		return R.drawable.mimetype_dir_library_root;
	}
}
