/*
 * Backs a file list view with two lists of entries: mOriginalFileList holds everything loaded, and
 * mDisplayingFileList holds what the view shows after mFilter. Position-based calls such as
 * getItem, getCount and getSelected index the displayed list, while contains checks the original
 * one. Loading paths (add, addAll) feed both lists and then re-sort them with the stored sort
 * fields, while clear and handleException empty them. Row backgrounds follow the hover and
 * selection state from MultiChoiceAdapter. Errors go to an ExceptionHandler when one is set and
 * otherwise to a toast.
 */
package com.mivavan.explorer.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.mivavan.explorer.core.exception.ExceptionHandler;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.filter.AbsFileFilter;
import com.mivavan.explorer.core.fs.sorter.FileSorter;
import com.mivavan.explorer.utils.ResourceHelper;
import com.mivavan.explorer.utils.StatedLayerDrawable;
import com.mivavan.explorer.utils.SuperToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public abstract class ExplorerBaseAdapter extends MultiChoiceAdapter {

    private ArrayList mOriginalFileList;
    private ArrayList mDisplayingFileList;

    protected Context mContext;
    protected Resources mResources;

    protected int mCurrentSortType;
    protected boolean mSortFolderFirst;
    protected boolean mSortAsc;
    protected boolean mIsShowHidden;

    protected ExceptionHandler mCifshandler = null;
    protected AbsListView mAdapterView;
    private LayoutInflater mInflater;
    protected ExplorerBaseAdapter.ErrorObserver mErrorListener;

    /**
     * Read by sort(Comparator) to decide whether sorting may reorder the lists at all.
     */
    private ExplorerEntry mCurrentDirectory;

    public ExplorerBaseAdapter(Context context) {
        super();
        mContext = context;
        mResources = mContext.getResources();
        mOriginalFileList = new ArrayList();
        mDisplayingFileList = new ArrayList();
        mCurrentSortType = 101;
        // mSortFolderFirst is left at its default false here; subclasses set their own value.
        mSortAsc = true;
        mInflater = ResourceHelper.getInflater(mContext);
    }

    public void add(boolean notify, ExplorerEntry... entries) {
        boolean add = false;
        for (ExplorerEntry entry : entries) {
            // Duplicates are checked against the original list, so an entry that is already loaded
            // but filtered out of view is still skipped.
            if (!mOriginalFileList.contains(entry)) {
                synchronized (mOriginalFileList) {
                    mOriginalFileList.add(entry);
                }
                synchronized (mDisplayingFileList) {
                    mDisplayingFileList.add(entry);
                }
                add = true;
            }
        }
        // Sorting runs once after the loop and only if at least one entry was new. Passing
        // notify=false does not fully silence the view, because sort(Comparator) notifies on its
        // own whenever it gets a comparator.
        if (add) {
            sort(mCurrentSortType, mSortAsc, mSortFolderFirst);
            if (notify)
                notifyDataSetChanged();
        }
    }

    public void add(ExplorerEntry... entries) {
        add(true, entries);
    }

    public void addAll(Collection collection) {
        // clear drops hover and selection before the new rows arrive, so old selected positions
        // cannot land on different entries.
        clear();
        mOriginalFileList.addAll(collection);
        // The displayed list is the filter's result over the freshly filled original list; with no
        // filter it receives every original entry as well.
        mDisplayingFileList.addAll(mFilter != null ? mFilter.filter(mOriginalFileList) : mOriginalFileList);
        sort(mCurrentSortType, mSortAsc, mSortFolderFirst);
    }

    public void clear() {
        hover(AdapterView.INVALID_POSITION);
        unselectAll();
        mOriginalFileList.clear();
        mDisplayingFileList.clear();
        notifyDataSetChanged();
    }

    public boolean contains(ExplorerEntry... entries) {
        boolean contains = false;
        for (ExplorerEntry entry : entries) {
            // Returns true as soon as any one entry is loaded, even if it is filtered out of view;
            // an empty argument list yields false.
            if (mOriginalFileList.contains(entry)) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Each case casts the view's background, so item layouts must use a LayerDrawable background.
     */
    protected void fillBackground(int position, View view) {
        switch (getState(position)) {
            case HOVERING:
                StatedLayerDrawable.hover((LayerDrawable) view.getBackground());
                break;
            case NORMAL:
                StatedLayerDrawable.normal((LayerDrawable) view.getBackground());
                break;
            case SELECTING:
                StatedLayerDrawable.select((LayerDrawable) view.getBackground());
                break;
        }

    }

    /**
     * @return number of items of the view
     */
    @Override
    public int getCount() {
        return mDisplayingFileList.size();
    }

    public ExplorerEntry getCurrentDirectory() {
        return mCurrentDirectory;
    }

    public ArrayList getDisplaying() {
        return mDisplayingFileList;
    }

    public AbsFileFilter getFilter() {
        return mFilter;
    }

    protected Drawable getIcon(ExplorerEntry fileEntry) {
        return mResources.getDrawable(fileEntry.getIconResId());
    }

    @Override
    public ExplorerEntry getItem(int position) {
        return (ExplorerEntry) mDisplayingFileList.get(position);
    }

    public int getPosition(ExplorerEntry entry) {
        return mDisplayingFileList.indexOf(entry);
    }

    @Override
    public ExplorerEntry[] getSelected() {
        // The array is sized by getSelectedCount and filled in getSelectedPos order, with each
        // position mapped through getItem on the displayed list.
        ExplorerEntry[] results = new ExplorerEntry[getSelectedCount()];
        ArrayList index = getSelectedPos();
        for (int i = 0; i < index.size(); i++) {
            results[i] = getItem((Integer) index.get(i));
        }
        return results;
    }

    protected ExplorerBaseAdapter.ITEM_STATE getState(int position) {
        // Hover is checked first. For example, if row 3 is both hovered and selected it is
        // HOVERING, and any other selected row is SELECTING.
        return getHoveringPos() == position ? ExplorerBaseAdapter.ITEM_STATE.HOVERING
                : isSelected(position) ? ExplorerBaseAdapter.ITEM_STATE.SELECTING : ExplorerBaseAdapter.ITEM_STATE.NORMAL;
    }

    public void handleException(Throwable e) {
        // The lists are emptied before the error is reported, so no stale entries stay visible
        // alongside it.
        clear();
        notifyDataSetChanged();
        if (mCifshandler != null) {
            mCifshandler.handle(e);
        } else {
            SuperToast.showError(mContext, e.getMessage());
        }
    }

    protected View inflateItem(int layoutId) {
        return mInflater.inflate(layoutId, null);
    }

    protected void performFilter() {
        if (mFilter != null) {
            // With a filter, the displayed list becomes whatever list the filter returns over all
            // original entries. Without a filter it is rebuilt as a new list holding every
            // original entry, so sorting one list never reorders the other.
            mDisplayingFileList = mFilter.filter(mOriginalFileList);
        } else {
            mDisplayingFileList = new ArrayList();
            mDisplayingFileList.addAll(mOriginalFileList);
        }
        notifyDataSetChanged();
    }

    public void remove(ExplorerEntry entry, boolean notifyDataSetChanged) {
        mDisplayingFileList.remove(entry);
        mOriginalFileList.remove(entry);
        if (notifyDataSetChanged)
            notifyDataSetChanged();
    }

    public void setAdapterView(AbsListView view) {
        mAdapterView = view;
    }

    public void setCurrentDirectory(ExplorerEntry entry) {
        mCurrentDirectory = entry;
    }

    public void setErrorListener(ExplorerBaseAdapter.ErrorObserver errorListener) {
        mErrorListener = errorListener;
    }

    private AbsFileFilter mFilter;

    public void setFilter(AbsFileFilter filter) {
        mFilter = filter;
        performFilter();
    }

    public void setHandler(ExceptionHandler cifshandler) {
        mCifshandler = cifshandler;
    }

    public void sort(int sortType, boolean ascending, boolean sortFolderFirst) {
        // The given settings are only used for this call and are not stored, so later add and
        // addAll calls sort by the fields instead.
        sort(FileSorter.getSorter(sortType, ascending, sortFolderFirst));
    }

    public void sort(Comparator comparator) {
        // A null comparator does nothing, not even notify. If the current directory refuses
        // sorting, both lists keep their order but the view is still notified. With no current
        // directory, sorting always happens.
        if (comparator != null) {
            if (getCurrentDirectory() == null || getCurrentDirectory().shouldPerformSort()) {
                Collections.sort(mOriginalFileList, comparator);
                Collections.sort(mDisplayingFileList, comparator);
            }
            notifyDataSetChanged();
        }
    }

    public void toggleSelect(ExplorerEntry entry) {
        // An entry that is not displayed maps to indexOf's -1, which equals
        // AdapterView.INVALID_POSITION.
        toggleSelect(getPosition(entry));
    }

    public interface ErrorObserver {
        public void onErrorChanged(boolean b);
    }

    public enum ITEM_STATE {
        NORMAL, SELECTING, HOVERING;
    }
}
