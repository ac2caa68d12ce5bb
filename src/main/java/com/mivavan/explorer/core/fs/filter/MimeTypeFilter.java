package com.mivavan.explorer.core.fs.filter;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.explorer.core.fs.ExplorerEntry;

import java.util.Locale;

/**
 * Keeps files of a MIME type such as "image/png" or a family such as "image/*" (an empty type keeps every
 * file), and directories when told to, so that a picker can still browse.
 */
public class MimeTypeFilter extends AbsFileFilter {
    private final String mType;
    private final boolean mKeepDirectories;

    public MimeTypeFilter(Context context, String mimeType, boolean keepDirectories) {
        super(context);
        mType = TextUtils.isEmpty(mimeType) ? "*/*" : mimeType.toLowerCase(Locale.US);
        mKeepDirectories = keepDirectories;
    }

    @Override
    public boolean isValid(ExplorerEntry entry) {
        if (entry.isDirectory())
            return mKeepDirectories;
        if (mType.equals("*/*") || mType.equals("*"))
            return true;
        String mime = entry.getMIMEStr();
        if (mime == null)
            return false;
        mime = mime.toLowerCase(Locale.US);
        return mType.endsWith("/*") ? mime.startsWith(mType.substring(0, mType.length() - 1)) : mime.equals(mType);
    }
}
