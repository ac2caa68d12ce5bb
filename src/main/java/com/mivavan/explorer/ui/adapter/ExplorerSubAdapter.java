/*
 * Shows a compact single-choice list of one directory's entries, each row a file name with a small
 * icon. Either directory setter stores the directory, empties the list and starts an asynchronous
 * BrowseTask. Its callback loads the results through addAll or passes failures to handleException.
 * SetCurrentDirectory also drops ActionEntry items and then selects and scrolls to a highlighted
 * entry once loading finishes. highLight does the same for a list that is already loaded, and the
 * toggleSelect override keeps selection to one row.
 */
package com.mivavan.explorer.ui.adapter;

import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ActionEntry;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.mivavan.explorer.core.util.drawable.SizedDrawable;
import com.mivavan.explorer.engine.task.BrowseTask;

import java.util.ArrayList;

public class ExplorerSubAdapter extends ExplorerBaseAdapter {

    private int iconSize = -1;

    public ExplorerSubAdapter(Context context) {
        super(context);
        mCurrentSortType = 101;
        mSortFolderFirst = true;
        mSortAsc = true;
        // Icon edge length in pixels from thumb_size_small, truncated to int and used as both
        // width and height of each row icon.
        iconSize = (int) mResources.getDimension(R.dimen.thumb_size_small);
    }

    public void SetCurrentDirectory(final ExplorerEntry filePath, final ExplorerEntry highLight) {
        // Reopening the directory already shown skips the reload and only moves the highlight.
        if (filePath.equals(getCurrentDirectory())) {
            toggleSelect(highLight);
        } else {
            // Calls the base setter directly, because this class's override would start its own
            // browse, which keeps action entries.
            super.setCurrentDirectory(filePath);
            clear();
            BrowseTask.browse(mContext, filePath, mIsShowHidden, false, new TaskCallBack.SimpleTaskCallback() {
                @Override
                public void onFail(Throwable e) {
                    handleException(e);
                }

                @Override
                public void onSuccess(final Object result) {
                    ArrayList files = (ArrayList) result;
                    // The loop walks backwards so that removing index i never shifts entries it
                    // has not yet visited.
                    for (int i = files.size() - 1; i >= 0; i--) {
                        if (files.get(i) instanceof ActionEntry) {
                            files.remove(i);
                        }
                    }
                    addAll(files);
                    // Selection and scrolling wait until the entries are added. If highLight is
                    // not in the new list, its position is -1 and both steps ignore it.
                    toggleSelect(highLight);
                    int position = getPosition(highLight);
                    if (mAdapterView != null && position != AdapterView.INVALID_POSITION) {
                        mAdapterView.setSelection(position);
                    }
                }
            });
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExplorerSubAdapter.ViewHolder holder = null;
        if (convertView == null) {
            // Rows are inflated once and then reused, with the holder caching the name view so
            // findViewById runs only on inflation.
            convertView = inflateItem(R.layout.list_item_simple_small);
            holder = new ExplorerSubAdapter.ViewHolder();
            holder.mFileName = (TextView) convertView.findViewById(R.id.list_item_file_name);
            convertView.setTag(holder);
        } else {
            holder = (ExplorerSubAdapter.ViewHolder) convertView.getTag();
        }

        ExplorerEntry fileEntry = getItem(position);
        SizedDrawable icon = new SizedDrawable(getIcon(fileEntry), iconSize, iconSize);
        holder.mFileName.setText(fileEntry.getName());
        holder.mFileName.setCompoundDrawables(icon, null, null, null);

        fillBackground(position, convertView);
        return convertView;
    }

    public void highLight(ExplorerEntry entry) {
        toggleSelect(entry);
        int position = getPosition(entry);
        if (mAdapterView != null && position != AdapterView.INVALID_POSITION) {
            mAdapterView.setSelection(position);
        }
    }

    /**
     * Unlike SetCurrentDirectory, action entries are kept here.
     */
    @Override
    public void setCurrentDirectory(ExplorerEntry entry) {
        super.setCurrentDirectory(entry);
        clear();
        BrowseTask.browse(mContext, entry, mIsShowHidden, false, new TaskCallBack.SimpleTaskCallback() {
            @Override
            public void onFail(Throwable e) {
                handleException(e);
            }

            @Override
            public void onSuccess(final Object result) {
                addAll((ArrayList) result);
            }
        });

    }

    @Override
    public void toggleSelect(int pos) {
        if (pos != AdapterView.INVALID_POSITION) {
            // Clearing every selection first keeps at most one row selected; an invalid position
            // leaves the current selection untouched.
            unselectAll();
            super.toggleSelect(pos);
        }
    }

    static class ViewHolder {
    	TextView mFileName;
    }
}
