/*
 * Base for in-app entries that behave as plain files and cannot be browsed. They have no children,
 * no link target, no quick actions and empty secondary info. Adding a bookmark is the one action
 * they offer.
 */
package com.mivavan.explorer.core.fs;

import android.content.Context;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.FILETYPE;

import java.util.ArrayList;

public abstract class ActionEntry extends LogicEntry{

	protected ActionEntry(Context mContext) {
		super(mContext);
	}

	@Override
	public boolean canBrowse(Context context) {
		// Overrides the base link and directory test, so these entries are never browsable.
		return false;
	}

	@Override
	public ArrayList getActions(Context context) {
		ArrayList actions = new ArrayList();
		actions.add(ACTION.ADD_BOOKMARK);
		return actions;
	}

	@Override
	public ArrayList getChilds(Context context) {
		// Null rather than an empty list, so callers must check before iterating.
		return null;
	}

	@Override
	public ArrayList getQuickActions(Context context) {
		return new ArrayList();
	}

	@Override
	public String getSecondaryInfo(Context context) {
		return "";
	}

	@Override
	public ExplorerEntry getSrcLink(Context context) {
		return null;
	}

	@Override
	public FILETYPE getType() {
		return FILETYPE.FILE;
	}
	
	

}
