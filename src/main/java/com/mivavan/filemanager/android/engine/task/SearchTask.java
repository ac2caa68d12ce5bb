/*
 * Walks a directory tree depth-first on a background task and publishes every entry that passes a
 * SearchFilter. search tests each entry, then descends into directories when the filter allows, up
 * to MAX_DEPTH levels below the root. It stops between children once cancelled. SearchFilter turns
 * the user's criteria into byte bounds and compiled patterns once in its constructor, so isValid
 * only compares.
 */
package com.mivavan.filemanager.android.engine.task;

import android.text.TextUtils;

import com.mivavan.common.asyncTask.BaseTask;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.filter.AbsFileFilter;
import com.mivavan.filemanager.utils.CommonUtils;

import java.io.IOException;
import java.util.regex.Pattern;

public class SearchTask extends BaseTask<SearchTask.SearchFilter, ExplorerEntry, Void> {
    public static final int MAX_DEPTH = 50;

    @Override
    protected Void doInBackground(final SearchFilter... params) {
        try {
            SearchFilter filter = params[0];
            ExplorerEntry rootDirectory = filter.mRootDirectory;
            // The root is level 0 and is itself tested against the filter, so it is published if
            // it matches.
            search(rootDirectory, 0, filter);
        } catch (Exception e) {
            e.printStackTrace();
            fail(e);
        }
        return null;
    }

    private void search(final ExplorerEntry file, final int level, final SearchFilter filter) throws IOException {
        // With MAX_DEPTH 50, entries down to level 49 are visited; anything deeper is neither
        // tested nor opened.
        if (level >= MAX_DEPTH) {
            return;
        }

        if (filter.isValid(file)) {
            publishProgress(file);
            trySleep(35);
        }

        // Unreadable directories are entered only when secure search is on.
        if (file.isDirectory() && filter.mSearchSubDirectory && (file.canRead() || filter.mSearchSecure)) {
            for (final ExplorerEntry child : file.getChilds()) {
                if (!isCancelled()) {
                    search(child, level + 1, filter);
                } else {
                    break;
                }
            }
        }
    }

    public static class SearchFilter extends AbsFileFilter {

        public ExplorerEntry mRootDirectory;
        public boolean mSearchSubDirectory;
        public boolean mSearchSecure;

        public String mKeyword;
        public boolean mIsRegex;

        public boolean mSearchHidden;
        public boolean mSearchDirectory;

        public String mExtension;

        public long mLargerOrEqualKB;
        public long mSmallerOrEqualKB;
        private long mLargerOrEqualB;
        private long mSmallerOrEqualB;

        private Pattern mRegex;
        private Pattern mExtensionRegex;
        public long mId;
        public String mName;

        public SearchFilter(ExplorerEntry rootDirectory, boolean searchSubDirectory, boolean searchSecure, boolean searchHidden,
                boolean searchDirectory, String keyword, boolean isRegex, String extension, int largerOrEqual, int smallerOrEqual) {
            super();
            mRootDirectory = rootDirectory;
            mSearchSubDirectory = searchSubDirectory;
            mSearchSecure = searchSecure;
            // keyword and extension are trimmed here, so both must be non-null.
            mKeyword = keyword.trim();
            mIsRegex = isRegex;
            mSearchHidden = searchHidden;
            mSearchDirectory = searchDirectory;
            mExtension = extension.trim();
            mLargerOrEqualKB = largerOrEqual;
            mSmallerOrEqualKB = smallerOrEqual;
            // A size of 10 KB becomes 10240 bytes.
            mLargerOrEqualB = largerOrEqual * 1024L;
            mSmallerOrEqualB = smallerOrEqual * 1024L;
            // An invalid regular expression throws from Pattern.compile, so the filter cannot be
            // built.
            mRegex = mIsRegex ? Pattern.compile(mKeyword) : null;
            mExtensionRegex = !TextUtils.isEmpty(mExtension) ? CommonUtils.genPattern(mExtension) : null;
        }

        @Override
        public boolean isValid(ExplorerEntry file) {
            // Size and extension limits apply only to files, while the keyword applies to every
            // entry. A bound is ignored when its byte value is negative: -1 KB becomes -1024 bytes
            // and fails the > -1 test, while 0 keeps the bound, so a smaller-or-equal of 0 passes
            // only empty files. A regex keyword must match the whole name; a plain keyword is a
            // case-sensitive substring test.
            return (!file.isDirectory() || mSearchDirectory)
                    && (!file.isHidden() || mSearchHidden)
                    && (!file.isFile()
                            || (TextUtils.isEmpty(mExtension) || mExtensionRegex.matcher(file.getExtension()).matches())
                            && (mLargerOrEqualB > -1 ? file.getSize() >= mLargerOrEqualB : true)
                            && (mSmallerOrEqualB > -1 ? file.getSize() <= mSmallerOrEqualB : true))
                    && (TextUtils.isEmpty(mKeyword)
                            || (mIsRegex ? mRegex.matcher(file.getName()).matches()
                            : file.getName().contains(mKeyword)));
        }
    }
}
