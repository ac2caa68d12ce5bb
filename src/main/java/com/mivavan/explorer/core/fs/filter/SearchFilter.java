package com.mivavan.explorer.core.fs.filter;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.MiscUtils;

import java.util.regex.Pattern;

/**
 * A search rule (SearchRuleTbl): where to look, the name keyword or regex, extensions and size
 * bounds in KB (-1 for none).
 */
public class SearchFilter extends AbsFileFilter {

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

    /**
     * keyword and extension must not be null, because they are trimmed.
     */
    public SearchFilter(Context context, ExplorerEntry rootDirectory, boolean searchSubDirectory, boolean searchSecure, boolean searchHidden,
            boolean searchDirectory, String keyword, boolean isRegex, String extension, int largerOrEqual, int smallerOrEqual) {
        super(context);
        mRootDirectory = rootDirectory;
        mSearchSubDirectory = searchSubDirectory;
        mSearchSecure = searchSecure;
        mKeyword = keyword.trim();
        mIsRegex = isRegex;
        mSearchHidden = searchHidden;
        mSearchDirectory = searchDirectory;
        mExtension = extension.trim();
        mLargerOrEqualKB = largerOrEqual;
        mSmallerOrEqualKB = smallerOrEqual;
        // Turns KB into bytes, e.g. 5 becomes 5120. Any negative value, such as -1 becoming
        // -1024, disables that bound in isValid.
        mLargerOrEqualB = largerOrEqual * 1024L;
        mSmallerOrEqualB = smallerOrEqual * 1024L;
        // Compiled once per filter; an invalid pattern throws from this constructor.
        mRegex = mIsRegex ? Pattern.compile(mKeyword) : null;
        mExtensionRegex = !TextUtils.isEmpty(mExtension) ? MiscUtils.genPattern(mExtension) : null;
    }

    @Override
    public boolean isValid(ExplorerEntry file) {
        // Directories pass only with mSearchDirectory, and hidden entries only with
        // mSearchHidden. Extension and size bounds apply to files only. The keyword must match
        // the whole name as a regex, or appear in it as a case-sensitive substring.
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
