/*
 * A library folder that lists e-books from the database helper's document query, and only while
 * the SD card is mounted.
 */
package com.mivavan.explorer.engine.filesystem.special.library;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class EbookDirEntry extends LibraryDirectory.LibraryBaseDirectory {

	EbookDirEntry(Context context) {
		super(context);
	}
	
	@Override
	public String getName() {
		return getContext().getString(R.string.ebooks);
	}

	@Override
	public ArrayList getChilds(Context context) throws IOException {
		ArrayList result = new ArrayList();

		if (FileUtils.isSDCardMounted()){
			ArrayList<String> paths = DbHelper.getInstance(context).getAllDocuments(711);
			for (String path: paths){
				// Every returned path becomes an entry. An IOException from building one
				// propagates out of getChilds and ends the whole listing.
				result.add(new LibraryDirectory.LocalContentEntry(getContext(), path));
			}
		}
		
		return result;
	}
	
	@Override
	public int getIconResId() {
		return R.drawable.mimetype_dir_ebook;
	}
	
	@Override
	public String getPath() {
		return "mivavan://library/ebook";
	}

}
