/*
 * Base list adapter for file-browser entries. It keeps every loaded entry in an original list and
 * the entries that pass the current filter in a displayed list, and the positions used by
 * getCount, getFile and the inherited selection all index the displayed list. Adding, removing and
 * loading go through add, remove and addAll, which keep both lists in step, re-sort with the
 * stored sort type and direction, and restart thumbnail generation. Subclasses supply getView and
 * may call fillBackground to colour rows by hover and selection state. Errors clear the list and
 * go either to a set ExceptionHandler or to a toast.
 */
package com.mivavan.filemanager.android.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.filter.AbsFileFilter;
import com.mivavan.explorercore.util.sorter.FileSorter;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ThumbGenerator;
import com.mivavan.filemanager.utils.ResourceHelper;
import com.mivavan.remote.ExceptionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public abstract class ExplorerBaseAdapter extends MultiChoiceAdapter<ExplorerEntry> {
    /**
     * Holds every entry loaded, whether or not the filter keeps it; duplicate checks, contains and
     * thumbnail generation all use this list.
     */
    private ArrayList<ExplorerEntry> mOriginalFileList;
    /**
     * Holds the entries shown in the list; filter() may replace this reference with the list the
     * filter returns.
     */
    private ArrayList<ExplorerEntry> mActualFileList;

    /**
     * Sort code handed to FileSorter.getSorter together with mSortAsc on each re-sort; subclasses
     * change the default in their constructors.
     */
    protected int mCurrentSortType;
    protected boolean mSortAsc;
    protected ExceptionHandler mCifshandler = null;
    private AbsFileFilter mFilter;
    protected boolean showHidden;

    private Context mContext;
    private Resources mResources;

    private ExplorerEntry mCurrentDirectory;
    protected boolean mGenThumb;
    protected ThumbGenerator mThumbGenegator;

    protected ErrorObserver mErrorListener;
    private AdapterView<?> mAdapterView;

    public ExplorerBaseAdapter(Context context) {
        mContext = context;
        mResources = context.getResources();
        mOriginalFileList = new ArrayList<ExplorerEntry>();
        mActualFileList = new ArrayList<ExplorerEntry>();
        mCurrentSortType = 101;
        mSortAsc = true;
        mGenThumb = false;
    }

    public void setErrorListener(ErrorObserver onErrorListener) {
        this.mErrorListener = onErrorListener;
    }

    /**
     * Empties the list first so a failed load leaves no stale rows, then reports the error. With
     * no handler set the message is shown as a long toast; otherwise the handler gets the
     * throwable.
     */
    public void handleException(Throwable thr) {
        this.clear();
        notifyDataSetChanged();
        if (mCifshandler == null) {
            Toast.makeText(getContext(), thr.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            mCifshandler.handle(thr);
        }
    }

    public void setAdapterView(AdapterView<?> adapterView) {
        this.mAdapterView = adapterView;
    }

    protected Context getContext() {
        return mContext;
    }

    protected Resources getResources() {
        return mResources;
    }

    public AdapterView<?> getAdapterView() {
        return mAdapterView;
    }

    public void setHandler(ExceptionHandler handler) {
        mCifshandler = handler;
    }

    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    public ExplorerEntry getFile(int position) {
        return mActualFileList.get(position);
    }

    @Override
    public int getCount() {
        return mActualFileList.size();
    }

    public int getPosition(ExplorerEntry file) {
        return mActualFileList.indexOf(file);
    }

    /**
     * True if at least one of the given entries is in the original list, so entries hidden by the
     * filter still count; false for an empty argument list.
     */
    public boolean contains(ExplorerEntry... entries) {
        boolean found = false;
        for (ExplorerEntry entry : entries) {
            if (mOriginalFileList.contains(entry)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void add(ExplorerEntry... files) {
        add(true, files);
    }

    /**
     * Entries already present are skipped, so duplicates and re-adds change nothing; new ones are
     * appended to both lists without passing through the filter. Only when something was added
     * does it re-sort, continue thumbnail work without clearing it, and notify if isNotify is set.
     * sort() notifies on its own whenever it gets a comparator, so isNotify false does not fully
     * silence the update.
     */
    public void add(boolean isNotify, ExplorerEntry... files) {
        boolean changed = false;
        for (ExplorerEntry file : files) {
            if (!mOriginalFileList.contains(file)) {
                synchronized (mOriginalFileList) {
                    mOriginalFileList.add(file);
                }
                synchronized (mActualFileList) {
                    mActualFileList.add(file);
                    changed = true;
                }
            }
        }
        if (changed) {
            sort(mCurrentSortType, mSortAsc);
            startGerenatingThumb(false);
            if (isNotify) notifyDataSetChanged();
        }
    }

    /**
     * Inserts at index in both lists, so index must be within 0..size of each. The list is then
     * re-sorted, so the final place follows the comparator unless the current directory turns
     * sorting off.
     */
    public void add(ExplorerEntry file, int index) {
        if (!mOriginalFileList.contains(file)) {
            synchronized (mOriginalFileList) {
                mOriginalFileList.add(index, file);
            }
            synchronized (mActualFileList) {
                mActualFileList.add(index, file);
            }
            sort(mCurrentSortType, mSortAsc);
            notifyDataSetChanged();
            startGerenatingThumb(false);
        }
    }

    /**
     * Replaces the whole content: clear() drops thumbnails, hover and selection, then the new
     * entries fill the original list and the filtered subset fills the displayed one. Thumbnail
     * generation is started with clearList true because every entry is new.
     */
    public void addAll(Collection<? extends ExplorerEntry> collection) {
        clear();
        mOriginalFileList.addAll(collection);
        mActualFileList.addAll(mFilter != null ? mFilter.filter(mOriginalFileList) : mOriginalFileList);
        sort(mCurrentSortType, mSortAsc);
        startGerenatingThumb(true);
    }

    /**
     * Removes each entry from the original list and, only if that succeeded, from the displayed
     * list. changed becomes true only for entries found in both, so removing an entry hidden by
     * the filter drops it from the original list and returns false.
     */
    public boolean remove(ExplorerEntry... entries) {
        boolean changed = false;
        synchronized (mOriginalFileList) {
            synchronized (mActualFileList) {
                for (ExplorerEntry entry : entries) {
                    if (mOriginalFileList.remove(entry)
                            && mActualFileList.remove(entry)) {
                        changed = true;
                    }
                }
            }
        }
        if (changed) {
            notifyDataSetChanged();
            startGerenatingThumb(false);
        }
        return changed;
    }

    /**
     * Clears thumbnails, hover (-1 means none) and selection before the lists, since the selected
     * and hovered positions refer to the entries being removed.
     */
    public void clear() {
        if (mThumbGenegator != null) mThumbGenegator.clearThumb();
        hover(-1);
        unselectAll();
        mOriginalFileList.clear();
        mActualFileList.clear();
        notifyDataSetChanged();
    }

    /**
     * A null comparator does nothing. When a current directory is set and reports that it should
     * not be sorted, both lists keep their order but the view is still notified.
     */
    public void sort(Comparator<? super ExplorerEntry> comparator) {
        if (comparator != null) {
            if (getCurrentDirectory() == null || getCurrentDirectory().shouldPerformSort()) {
                Collections.sort(mOriginalFileList, comparator);
                Collections.sort(mActualFileList, comparator);
            }
            notifyDataSetChanged();
        }

    }

    public void sort(int sortBy, boolean asc) {
        sort(FileSorter.getSorter(sortBy, asc));
    }

    public void SetCurrentDirectory(ExplorerEntry file) {
        mCurrentDirectory = file;
    }

    public ExplorerEntry getCurrentDirectory() {
        return mCurrentDirectory;
    }

    /**
     * Passing null removes filtering by refilling the displayed list with every original entry; a
     * non-null filter is applied at once.
     */
    public void setFilter(AbsFileFilter filter) {
        if (filter == null) {
            mFilter = null;
            mActualFileList.clear();
            mActualFileList.addAll(mOriginalFileList);
            notifyDataSetChanged();
        } else {
            mFilter = filter;
            filter();
        }
    }

    protected void filter() {
        if (mFilter != null) {
            mActualFileList = mFilter.filter(mOriginalFileList);
            notifyDataSetChanged();
        }
    }

    public AbsFileFilter getFilter() {
        return mFilter;
    }

    /**
     * The generator is created once and reused. Turning thumbnails off only clears its thumbnails
     * and keeps the instance for a later enable; startGerenatingThumb checks mGenThumb, so nothing
     * is generated while thumbnails are off.
     */
    public void setupThumbGenerator(boolean useThumbGenerator, int thumbSize, ThumbGenerator.ThumbSize size, ThumbGenerator.OnThumbLoadListener listener) {
        mGenThumb = useThumbGenerator;

        if (mGenThumb) {
            if (mThumbGenegator == null) {
                mThumbGenegator = new ThumbGenerator(getContext());
            }
            mThumbGenegator.setMaxSize(thumbSize);
            mThumbGenegator.setThumbSizeType(size);
            mThumbGenegator.setListener(listener);
        } else {
            if (mThumbGenegator != null) {
                mThumbGenegator.clearThumb();
            }
        }

    }

    public void disableThumb() {
        setupThumbGenerator(false, -1, ThumbGenerator.ThumbSize.PREFER_MAXSIZE, null);
    }

    /**
     * Runs over the original list, so thumbnails are requested for filtered-out entries as well;
     * clearList is true only when called from addAll, after the content was replaced.
     */
    protected void startGerenatingThumb(boolean clearList) {
        if (mThumbGenegator != null && mGenThumb) {
            mThumbGenegator.startNewTask(mOriginalFileList, clearList);
        }
    }

    public void toggleSelect(ExplorerEntry file) {
        toggleSelect(getPosition(file));
    }

    /**
     * Maps selected positions to entries of the displayed list. The array follows the order of the
     * stored positions, which is ascending after toggleSelect but descending after selectAll or
     * selectInverse.
     */
    public ExplorerEntry[] getSelected() {
        ExplorerEntry[] files = new ExplorerEntry[getSelectedCount()];
        ArrayList<Integer> pos = getSelectedPos();
        for (int i = 0; i < pos.size(); i++) {
            files[i] = getFile(pos.get(i));
        }
        return files;
    }

    protected static enum ITEM_STATE {
        NORMAL, SELECTING, HOVERING
    }

    /**
     * Hover takes precedence over selection, so a row that is both hovered and selected is drawn
     * as hovering.
     */
    protected ITEM_STATE getState(int pos) {
        return getHoveringPos() == pos ? ITEM_STATE.HOVERING : (isSelected(pos) ? ITEM_STATE.SELECTING : ITEM_STATE.NORMAL);
    }

    /**
     * Resolves the background from theme attributes on every bind, so a row recycled from another
     * state is always repainted.
     */
    protected void fillBackground(int position, View convertView) {
        switch (getState(position)) {
            case NORMAL:
                convertView.setBackgroundResource(ResourceHelper.getThemeResourceId(getContext(), R.attr.itemNormalBackground));
                break;
            case SELECTING:
                convertView.setBackgroundResource(ResourceHelper.getThemeResourceId(getContext(), R.attr.itemSelectedBackground));
                break;
            case HOVERING:
                convertView.setBackgroundResource(ResourceHelper.getThemeResourceId(getContext(), R.attr.itemHoverBackground));
                break;
            default:
                break;
        }
    }

    /**
     * Callback for a change in error state, given true or false.
     */
    public static interface ErrorObserver {
        void onErrorChanged(boolean hasError);
    }
}
