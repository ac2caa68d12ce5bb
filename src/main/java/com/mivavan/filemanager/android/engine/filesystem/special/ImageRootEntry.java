/*
 * Lists every image that the MediaStore records on external storage as a browsable folder under
 * the library. getChilds reads only the file-path column of the external images table. It keeps
 * the paths whose file still exists and wraps each one in a LibraryContentEntry. The parent is
 * always a fresh LibraryRootEntry.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageRootEntry extends SemiSystemDirectory {

	public ImageRootEntry(Context context) {
		super(context);
	}

	public static final String PATH = "mivavan://library/image";

	@Override
	public String getName() {
		return getContext().getString(R.string.images);
	}

	@Override
	public String getPath() {
		return PATH;
	}

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		String[] projection = { MediaStore.Images.Media.DATA };
		// A null cursor leaves the list empty, and a row whose file is gone is skipped. The
		// finally block closes the cursor even if building an entry throws.
		Cursor cur = getContext().getContentResolver().query(
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, null);
		ArrayList<ExplorerEntry> result = new ArrayList<ExplorerEntry>();
		try {
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						File file = new File(cur.getString(0));
						if (file.exists()) {
							result.add(new LibraryContentEntry(file));
						}
					} while (cur.moveToNext());
				}
			}
		} finally {
			if (cur != null) {
				cur.close();
			}
		}

		return result;
	}

	@Override
	public int getIconResId() {
		return R.drawable.mimetype_dir_image;
	}

	@Override
	public String getParentPath() {
		return LibraryRootEntry.PATH;
	}

	@Override
	public ExplorerEntry getParent() {
		return new LibraryRootEntry(getContext());
	}

	@Override
	public boolean shouldShowLoading() {
		return true;
	}
}
