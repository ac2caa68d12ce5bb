/*
 * Tracks which list positions are selected and which one is hovered, for a list adapter of
 * explorer entries whose subclasses supply the count and rows. The selection is a list of Integer
 * positions, and each mutating method edits it and then calls notifyDataSetChanged so rows redraw.
 * Switching to a different mode empties the selection, so it never carries over between modes.
 */
package com.mivavan.explorer.ui.adapter;

import android.widget.BaseAdapter;

import com.mivavan.explorer.ExplorerConst.ExplorerMode;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.engine.IMultichoice;

import java.util.ArrayList;
import java.util.Collections;

public abstract class MultiChoiceAdapter extends BaseAdapter implements IMultichoice<ExplorerEntry> {
	private ExplorerMode mCurrentMode = ExplorerMode.NORMAL;
	/**
	 * Holds boxed Integer positions; toggleSelect re-sorts them into ascending order after each
	 * add.
	 */
	private ArrayList mSelectedPos = new ArrayList();
	/**
	 * Stays -1 until the first hover call.
	 */
	private int mHoverPos = -1;
	public MultiChoiceAdapter() {

	}

	@Override
	public void changeMode(ExplorerMode mode) {
		if (mCurrentMode != mode) {
			mSelectedPos.clear();
			mCurrentMode = mode;
			notifyDataSetChanged();
		}
	}

	@Override
	public ExplorerMode getCurrentMode() {
		return mCurrentMode;
	}

	public int getHoveringPos() {
		return mHoverPos;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getSelectedCount() {
		return mSelectedPos.size();
	}

	protected ArrayList getSelectedPos() {
		return mSelectedPos;
	}

	public void hover(int position) {
		if (position != mHoverPos) {
			this.mHoverPos = position;
			notifyDataSetChanged();
		}

	}

	@Override
	public boolean isContentEmpty() {
		return getCount() == 0;
	}

	public boolean isSelected(int pos) {
		return mSelectedPos.contains(pos);
	}

	public boolean isSelecting() {
		return mCurrentMode == ExplorerMode.MULTI;
	}

	/**
	 * Select all file in this adapter
	 */
	@Override
	public void selectAll() {
		// Skipped when every row is already selected; with getCount 3 the list is refilled as [2,
		// 1, 0].
		if (mSelectedPos.size() < getCount()) {
			mSelectedPos.clear();
			int count = getCount() - 1;
			for (int i = count; i >= 0; i--) {
				mSelectedPos.add(i);
			}
			notifyDataSetChanged();
		}
	}

	public void toggleSelect(int position) {
		if (mSelectedPos.contains(position)) {
			// Boxing makes this call remove(Object), so the value is removed rather than the
			// element at that index.
			mSelectedPos.remove(Integer.valueOf(position));
		} else {
			mSelectedPos.add(position);
			Collections.sort(mSelectedPos);
		}
		notifyDataSetChanged();
	}

	/**
	 * Unselect all file in this adapter
	 */
	@Override
	public void unselectAll() {
		if (mSelectedPos.size() > 0) {
			mSelectedPos.clear();
			notifyDataSetChanged();
		}
	}

}
