/*
 * A library folder that lists documents whose paths come from the database helper's document
 * query, with each one wrapped as a LocalContentEntry.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class DocumentDirEntry extends LibraryDirectory.LibraryBaseDirectory {

	public DocumentDirEntry(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return getContext().getString(R.string.documents);
	}
	
	@Override
	public ArrayList getChilds(Context context) throws IOException {
		ArrayList result = new ArrayList();
		
		// Nothing is listed unless the SD card is mounted, and then the result is empty.
		if (FileUtils.isSDCardMounted()){
			ArrayList<String> paths = DbHelper.getInstance(context).getAllDocuments(205);
			for (String path: paths){
				// Paths whose file no longer exists are dropped, so the list can be shorter than
				// the query result.
				if (new File(path).exists()){
					result.add(new LibraryDirectory.LocalContentEntry(getContext(), path));
				}
			}
		}

		return result;
	}

	@Override
	public String getPath() {
		return "mivavan://library/document";
	}

	@Override
	public int getIconResId() {
		return R.drawable.mimetype_dir_document;
	}
	
}
