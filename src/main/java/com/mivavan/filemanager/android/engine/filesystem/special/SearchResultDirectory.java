/*
 * Stands for the search-results folder at a fixed path, with a hard-coded, unlocalised name.
 * getChilds always returns a new empty list, so no results are held here.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;

import java.io.IOException;
import java.util.ArrayList;

public class SearchResultDirectory extends SpecialDirectoryEntry {

	public SearchResultDirectory(Context context) {
		super(context);
	}

	public static final String PATH = "mivavan://search";

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		ArrayList<ExplorerEntry> result = new ArrayList<ExplorerEntry>();
		return result;
	}

	@Override
	public String getName() {
		return "Search Results";
	}

	@Override
	public String getPath() {
		return PATH;
	}
}
