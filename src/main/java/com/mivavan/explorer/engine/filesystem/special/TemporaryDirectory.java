/*
 * Keeps a process-wide list of entries marked as temporary and shows that list as a virtual
 * folder. add wraps each entry in a TemporaryEntry and appends it unless an equal one is already
 * present. remove and clear change the same static list, and getChilds returns that list itself,
 * so every TemporaryDirectory instance sees the same contents. Each wrapped entry names this
 * folder as its parent and puts a remove-from-temp action first.
 */
package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.WrapperEntry;
import com.mivavan.explorer.utils.FileUtils;

import java.io.IOException;
import java.util.ArrayList;

public class TemporaryDirectory extends SemiSystemDirectory {
	
	public static final String URL = "mivavan://temp";
	
	/**
	 * The list is static, so it outlives any one directory instance and is shared by all of them.
	 */
	private static ArrayList TEMPS = new ArrayList();

	public TemporaryDirectory(Context context) {
		super(context);
	}
	
	/**
	 * The method returns true if at least one new entry was stored. An entry whose wrapping throws
	 * IOException is skipped without any report.
	 */
	public static boolean add(Context context, ExplorerEntry ... entries){
		boolean added = false;
		for (ExplorerEntry e: entries){
			TemporaryEntry temp = null;
			try {
				temp = new TemporaryEntry(FileUtils.getEntry(e), context);
			} catch (IOException e1) {
			}
			if (temp != null){
				if (!TEMPS.contains(temp)){ // skip duplicates
					added = true;
					TEMPS.add(temp);
				}
			}
		}
		
		return added;
	}
	
	public static void clear(){
		TEMPS.clear();
	}
	
	public static void remove(Context context, ExplorerEntry ... entries){
		for (ExplorerEntry e: entries){
			TEMPS.remove(FileUtils.getEntry(e));
		}
	}

	@Override
	public String getName() {
		return getContext().getString(R.string.temp_files);
	}

	@Override
	public ArrayList getChilds(Context context) {
		// The live static list is returned, so a caller that changes it changes the stored
		// temporary set.
		return TEMPS;
	}

	@Override
	public ArrayList getActions(Context context) {
		ArrayList actions = super.getActions(context);
		// Refresh and clear-temp come after the inherited actions.
		actions.add(ACTION.REFRESH);
		actions.add(ACTION.CLEAR_TEMP);
		return actions;
	}

	@Override
	public ExplorerEntry getParent(Context context) {
		return ExplorerRootEntry.getInstance(context);
	}

	@Override
	public String getPath() {
		return URL;
	}
	
	@Override
	public int getIconResId(){
		return R.drawable.mimetype_dir_temporary;
	}

	public static class TemporaryEntry extends WrapperEntry {

		TemporaryEntry(ExplorerEntry entry, Context context) throws IOException{
			super(context, entry);
		}
		
		@Override
		public ArrayList getActions(Context context) {
			ArrayList actions = mEntry.getActions(context);
			// Remove-from-temp goes in at index 0 so it leads the wrapped entry's own action list.
			actions.add(0, ACTION.REMOVE_TEMP);
			return actions;
		}

		@Override
		public ExplorerEntry getParent(Context context) {
			// A new directory is built on each call, and it shows the same entries because they
			// all read the one static list.
			return new TemporaryDirectory(getContext());
		}

		@Override
		public String getParentPath() {
			return URL;
		}

	}
	
}
