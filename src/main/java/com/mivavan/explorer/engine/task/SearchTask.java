/*
 * Finds entries under the filter's root directory that match a SearchFilter, and publishes each
 * hit as progress. When the application reports an indexed device, it queries the media store
 * Files table with a selection built from the filter; otherwise it walks the directory tree
 * recursively. Both paths still pass every candidate through filter.isValid before publishing it,
 * and they pause briefly after each hit.
 */
package com.mivavan.explorer.engine.task;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.mtp.MtpConstants;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.mivavan.explorer.ExplorerApplication;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.filter.SearchFilter;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.asynctask.BaseTask;

import java.io.IOException;
import java.util.ArrayList;

public class SearchTask extends BaseTask {

    public SearchTask(Context context) {
        super(context);
    }

    private void search(ExplorerEntry f, int depth, SearchFilter filter) throws IOException {
        // The recursion stops 50 levels below the root, which bounds the walk on very deep trees;
        // cancellation is checked at every node.
        if (isCancelled() || depth >= 50) return;

        if (filter.isValid(f)) {
            publishProgress(new ExplorerEntry[]{f});

            trySleep(25);
        }

        // The walk descends only when subdirectory search is on and the directory is readable, or
        // when secure search allows unreadable directories.
        if (f.isDirectory() && filter.mSearchSubDirectory
                && (f.canRead() || filter.mSearchSecure)) {
            ArrayList<ExplorerEntry> childs = f.getChilds(getContext());
            for (ExplorerEntry child : childs)
                search(child, depth + 1, filter);
        }
    }

    @SuppressLint("NewApi")
    private void searchProviders(ExplorerEntry dir, SearchFilter filter) {
        ContentResolver mResolver = getContext().getContentResolver();
        ArrayList<Object> mArgs = new ArrayList<Object>();
        StringBuilder mWhere = MiscUtils.getStringBuilder();
        mWhere.append(MediaStore.Files.FileColumns.DATA).append(" LIKE ?");
        // The trailing % matches every DATA value that starts with the root path string, so nested
        // files at any depth are included.
        mArgs.add(dir.getPath() + '%');

        if (!TextUtils.isEmpty(filter.mKeyword)) {
            mWhere.append(" AND ").append(MediaStore.Files.FileColumns.TITLE).append(" LIKE ?");
            mArgs.add('%' + filter.mKeyword + '%');
        }

        // Directory rows are excluded whenever directory results are turned off or either size
        // bound is set.
        if (!filter.mSearchDirectory || filter.mLargerOrEqualKB > -1 || filter.mSmallerOrEqualKB > -1) {
            // Directories have the MTP association format
            mWhere.append(" AND ").append(MediaStore.Files.FileColumns.FORMAT).append(" <> ?");
            mArgs.add(MtpConstants.FORMAT_ASSOCIATION);
        }

        if (filter.mLargerOrEqualKB > -1) {
            mWhere.append(" AND ").append(MediaStore.Files.FileColumns.SIZE).append(" >=?");
            // Kilobyte bounds become bytes here; for example, 5 KB gives 5120, which is compared
            // with SIZE using >=.
            mArgs.add(filter.mLargerOrEqualKB * 1024L);
        }

        if (filter.mSmallerOrEqualKB > -1) {
            mWhere.append(" AND ").append(MediaStore.Files.FileColumns.SIZE).append(" <=?");
            mArgs.add(filter.mSmallerOrEqualKB * 1024L);
        }

        Cursor c = mResolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.Files.FileColumns.DATA}, mWhere.toString(),
                MiscUtils.genArgs(mArgs.toArray()), MediaStore.Files.FileColumns.DATA + " ASC");

        // Rows come sorted by DATA ascending. A null cursor or an empty result publishes nothing,
        // and tryClose is reached either way.
        if (c != null && c.moveToFirst()) {
            do {
                ExplorerEntry f = new FileEntry(c.getString(0));
                if (filter.isValid(f)) {
                    publishProgress(new ExplorerEntry[]{f});
                    trySleep(10);
                }
            } while (c.moveToNext());
        }
        MiscUtils.tryClose(c);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground((SearchFilter[]) params);
    }

    protected Void doInBackground(SearchFilter... params) {
        try {
            SearchFilter filter = params[0];
            ExplorerEntry rootPath = filter.mRootDirectory;

            if (ExplorerApplication.ANDROID_INDEXED) {
                searchProviders(rootPath, filter);
            } else {
                search(rootPath, 0, filter);
            }

        } catch (Exception e) {
            e.printStackTrace();
            fail(e);
        }
        return null;
    }

}
