/*
 * Adapter base that tracks hover and selection by position: one hovered index, where -1 means
 * none, and a list of selected indices. Every change notifies the view, so subclasses only need to
 * read isSelected and getHoveringPos while binding rows. The stored positions are plain indices
 * that this class never adjusts when the data changes; ExplorerBaseAdapter.clear resets them.
 */
package com.mivavan.filemanager.android.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;

public abstract class MultiChoiceAdapter<T> extends BaseAdapter {

    private ArrayList<Integer> mSelectedPos;
    private boolean isSelecting;
    private int mHoverPos;

    public MultiChoiceAdapter() {
        mSelectedPos = new ArrayList<Integer>();
        mHoverPos = -1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Notifies only when the hovered position actually changes.
     */
    public void hover(int position) {
        if (position != mHoverPos) {
            mHoverPos = position;
            notifyDataSetChanged();
        }
    }

    public int getHoveringPos() {
        return mHoverPos;
    }

    public void startSelecting() {
        isSelecting = true;
        notifyDataSetInvalidated();
    }

    public void stopSelecting() {
        mSelectedPos.clear();
        isSelecting = false;
        notifyDataSetInvalidated();
    }

    public boolean isSelecting() {
        return isSelecting;
    }

    public int getSelectedCount() {
        return mSelectedPos.size();
    }

    protected ArrayList<Integer> getSelectedPos() {
        return mSelectedPos;
    }

    /**
     * Removes through an Integer object so that List.remove matches by value instead of removing
     * at index pos. Adding re-sorts, which keeps the list ascending.
     */
    public void toggleSelect(int pos) {
        if (mSelectedPos.contains(pos)) {
            mSelectedPos.remove(new Integer(pos));
        } else {
            mSelectedPos.add(pos);
            Collections.sort(mSelectedPos);
        }
        notifyDataSetChanged();
    }

    public void selectAll() {

        // Does nothing when every row is already selected; otherwise it stores all positions, in
        // descending order.
        if (mSelectedPos.size() < getCount()) {
            mSelectedPos.clear();
            for (int i = getCount() - 1; i >= 0; --i) {
                mSelectedPos.add(i);
            }
            notifyDataSetInvalidated();
        }

    }

    public void unselectAll() {
        if (mSelectedPos.size() > 0) {
            mSelectedPos.clear();
            notifyDataSetChanged();
        }
    }

    public void selectInverse() {
        // Built in a separate list because isSelected reads mSelectedPos, which must stay
        // unchanged until every position has been checked. Example: with 4 rows and row 1
        // selected, the result is 3, 2, 0.
        ArrayList<Integer> inverse = new ArrayList<Integer>();
        for (int i = getCount() - 1; i >= 0; --i) {
            if (!isSelected(i)) {
                inverse.add(i);
            }
        }
        mSelectedPos.clear();
        mSelectedPos.addAll(inverse);
        notifyDataSetChanged();
    }

    public boolean isSelected(int position) {
        return mSelectedPos.contains(position);
    }

}
