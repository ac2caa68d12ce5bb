/*
 * Describes one filesystem entry by parsing a single line of listing text, either fetched for a
 * path through FileSysModifier.getInfo or handed in together with its parent directory. The line
 * gives the permission string, owner, group, size (regular files only), modification time and
 * name, plus a link target for symlinks. On API 19 and above parseInfo19 reads the time as
 * separate date and time tokens; below that, parseInfo reads it as epoch seconds. Changes on disk
 * (delete, rename, mkdir) go through FileSysModifier. Read and write access come from fixed
 * positions in the permission string, and on rooted devices an unreadable file is copied to a
 * cache file before it is opened.
 */
package com.mivavan.explorer.core.fs.local;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.CoreApplication;
import com.mivavan.explorer.core.ErrorAnalytics;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.root.FileSysModifier;
import com.mivavan.explorer.core.fs.local.root.LinuxPartition.LinuxPermission;
import com.mivavan.explorer.core.fs.local.root.PartitionManager;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.CacheUtils;
import com.mivavan.explorer.core.util.LineParser;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.NameValuePair.StringNameValuePair;
import com.mivavan.explorer.core.util.PropertiesProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NativeFileEntry extends LocalEntry {

    /**
     * Evaluated once at class load; it picks which parser every constructor uses.
     */
    private static final boolean API19 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    private String mSrcLink;
    private boolean mIsLink = false;

    private boolean mIsFile;

    private String mParent;
    private String mPath;

    private String mOwner;
    private String mGroup;
    /**
     * Used only by parseInfo19: a date token "2014-03-05" and a time token "17:42" are joined as
     * "2014-03-05 17:42" and parsed in the default time zone.
     */
    private static DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Any failure, including a malformed listing line, is rethrown as an IOException carrying only
     * the message. The parent comes from File.getParent, which is null for "/".
     */
    public NativeFileEntry(String path) throws IOException {
        try {
            if (API19) {
                parseInfo19(new File(path).getParent(), FileSysModifier.getInfo(path));
            } else {
                parseInfo(new File(path).getParent(), FileSysModifier.getInfo(path));
            }
        } catch (Throwable e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The info line must describe an entry that lives directly inside parent, because the path is
     * built by joining the two.
     */
    NativeFileEntry(String parent, String info) throws IOException {
        try {
            if (API19) {
                parseInfo19(parent, info);
            } else {
                parseInfo(parent, info);
            }
        } catch (Throwable e) {
            throw new IOException(e.getMessage());
        }
    }

    private void parseInfo(String parent, String info) {
        mParent = parent;

        LineParser lineParser = LineParser.getInstance(info);
        // parse permission
        mPermission = lineParser.next();
        if (mPermission == null) {
            throw new InvalidParameterException(info);
        }

        // '-' marks a file, 'd' a directory and 'l' a link. Sockets, pipes and device nodes leave
        // both flags false, so isDirectory reports them as directories.
        switch (mPermission.charAt(0)) {
            case '-':
                mIsFile = true;
                break;
            case 'd':
                mIsFile = false;
                break;
            case 'l':
                mIsLink = true;
                break;
            case 's':
            case 'p':
            case 'b':
            case 'c':
            default:
                break;
        }

        // parse owner
        mOwner = lineParser.next();
        if (mOwner == null) {
            throw new InvalidParameterException(info);
        }

        // parse group
        mGroup = lineParser.next();
        if (mGroup == null) {
            throw new InvalidParameterException(info);
        }

        String text;

        // parse size
        if (isFile()) {
            text = lineParser.next();
            if (text == null) {
                throw new InvalidParameterException(info);
            }
            mSize = MiscUtils.fastParseLong(text);
        }

        // parse modify time
        text = lineParser.next();
        if (text == null) {
            throw new InvalidParameterException(info);
        }
        // seconds to milliseconds
        mModifiedTimeL = MiscUtils.fastParseLong(text) * 1000;

        if (mIsLink) { // link
            // For a link, the name is read with "->" as the delimiter, one more token is skipped,
            // and the rest of the line becomes the link target.
            mName = lineParser.next("->");
            if (mName == null) {
                throw new InvalidParameterException(info);
            }
            lineParser.next();

            // parse link
            mSrcLink = lineParser.nextToEnd();
        } else { // name
            mName = lineParser.nextToEnd();
            // An empty name means the listing was for the root, so the entry is named "/".
            mName = TextUtils.isEmpty(mName) ? File.separator : mName;
        }

        // With parent "/" and name "system" the path is "/system"; with parent "/sdcard" and name
        // "a.txt" it is "/sdcard/a.txt".
        if (TextUtils.isEmpty(mParent) || File.separator.equals(mParent)){
            mPath = File.separator +mName;
        } else {
            mPath = mParent + File.separator + mName;
        }
        // Called last because it receives this entry after the name, path and flags are all set.
        mFileType = FILETYPE.getType(this);
    }

    /**
     * Same token order as parseInfo, except that the modification time spans a date token and a
     * time token.
     */
    private void parseInfo19(String parent, String info) {
        mParent = parent;

        LineParser lineParser = LineParser.getInstance(info);
        // parse permission
        mPermission = lineParser.next();
        if (mPermission == null) {
            throw new InvalidParameterException(info);
        }

        switch (mPermission.charAt(0)) {
            case '-':
                mIsFile = true;
                break;
            case 'd':
                mIsFile = false;
                break;
            case 'l':
                mIsLink = true;
                break;
            case 's':
            case 'p':
            case 'b':
            case 'c':
            default:
                break;
        }

        // parse owner
        mOwner = lineParser.next();
        if (mOwner == null) {
            throw new InvalidParameterException(info);
        }

        // parse group
        mGroup = lineParser.next();
        if (mGroup == null) {
            throw new InvalidParameterException(info);
        }

        String text;

        // parse size
        if (isFile()) {
            text = lineParser.next();
            if (text == null) {
                throw new InvalidParameterException(info);
            }
            mSize = MiscUtils.fastParseLong(text);
        }

        String date = lineParser.next();

        if (date == null) {
            throw new InvalidParameterException(info);
        }

        String time = lineParser.next();

        if (time == null) {
            throw new InvalidParameterException(info);
        }

        try {
            // A date that does not match the pattern leaves the time at 0 rather than rejecting
            // the whole entry.
            mModifiedTimeL = format.parse(date + " " + time).getTime();
        } catch (Throwable e) {
            mModifiedTimeL = 0;
        }

        if (mIsLink) { // link
            mName = lineParser.next("->");
            if (mName == null) {
                throw new InvalidParameterException(info);
            }
            lineParser.next();

            // parse link
            mSrcLink = lineParser.nextToEnd();
        } else { // name
            mName = lineParser.nextToEnd();
            mName = TextUtils.isEmpty(mName) ? File.separator : mName;
        }

        if (TextUtils.isEmpty(mParent) || File.separator.equals(mParent)){
            mPath = File.separator +mName;
        } else {
            mPath = mParent + File.separator + mName;
        }
        mFileType = FILETYPE.getType(this);
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public File getFile() {
        return new File(mPath);
    }

    @Override
    public boolean isFile() {
        // A link counts as neither file nor directory, whatever its target is.
        return !mIsLink && mIsFile;
    }

    @Override
    public boolean isHidden() {
        // Hidden means the name starts with '.'.
        return !TextUtils.isEmpty(mName) && mName.charAt(0) == '.';
    }

    @Override
    public boolean isDirectory() {
        return !mIsLink && !mIsFile;
    }

    @Override
    public boolean isLink() {
        return mIsLink;
    }

    @Override
    public ArrayList getActions(Context context) {
        ArrayList actions = super.getActions(context);
        // StorageInfo.isMountable returns false for paths under any listed storage volume, but the
        // volume list is empty until StorageInfo.getStorages has run, so before then every path
        // passes this check. The root "/" gets CHANGE_MODE but not REMOUNT.
        if (CoreApplication.isRooted() && StorageInfo.isMountable(getPath())) {
            if (!getPath().equals(File.separator)) {
                actions.add(ACTION.REMOUNT);
            }
            actions.add(ACTION.CHANGE_MODE);
        }
        return actions;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        InputStream inputStream = null;
        // canRead checks only the "others" read bit of the permission string, not the app's actual
        // access.
        if (canRead()) {
            inputStream = new FileInputStream(getPath());
        } else {
            if (CoreApplication.isRooted()) {
                // copy to a readable cache file with root rights
                String tempFile = CacheUtils.createNewCacheFilePath() + "." + getExtension();
                FileSysModifier.copy(getPath(), tempFile);
                inputStream = new FileInputStream(tempFile);
            } else {
                throw new ExplorerException(7);
            }
        }

        return inputStream;
    }

    @Override
    public boolean isChildExisted(Context context, String childName) {
        return isDirectory() && new File(getPath(), childName).exists();
    }

    @Override
    public PropertiesProvider getPropertiesProvider(Context context) {
        PropertiesProvider provider = super.getPropertiesProvider(context);
        // The partition lookup sits outside the try, so only a failure in building the permission
        // text is reported to ErrorAnalytics; owner and group are still added afterwards.
        LinuxPermission permission = PartitionManager.getInstance().getPartition(getPath()).getPermission();
        try {
            provider.addProperties(new StringNameValuePair(context.getString(R.string.partition_status), permission.toString()));
        } catch (Exception e) {
            ErrorAnalytics.sendError("GET PROPERTIES PROVIDER - " + getPath());
        }
        provider.addProperties(new StringNameValuePair(context.getString(R.string.owner), mOwner));
        provider.addProperties(new StringNameValuePair(context.getString(R.string.group), mGroup));
        return provider;
    }

    @Override
    public void delete() throws IOException {
        FileSysModifier.remove(getPath());
    }

    @Override
    public void renameTo(String newName) throws IOException {
        // The entry stays in the same parent directory. This object keeps its old name and path,
        // so callers need a new entry to see the result.
        FileSysModifier.rename(getPath(), mParent + File.separator + newName);
    }

    @Override
    public String getSecondaryInfo(Context context) {
        if (isLink()) {
            return mSrcLink;
        }
        return super.getSecondaryInfo(context);
    }

    @Override
    public boolean canRead() {
        // For "-rw-r--r--", index 7 is 'r' and index 8 is '-', so canRead is true and canWrite is
        // false; index 7 is the others-read position.
        return mPermission.charAt(7) == 'r';
    }

    @Override
    public boolean canWrite() {
        return mPermission.charAt(8) == 'w';
    }

    @Override
    public NativeFileEntry createNewDirectory(Context context, String newDir) throws IOException {
        String path = getPath() + File.separator + newDir;
        FileSysModifier.makeDir(path);
        // Re-reads the new directory's listing line through the path constructor instead of
        // building the entry locally.
        return new NativeFileEntry(path);
    }

    @Override
    public ExplorerEntry getParent(Context context) throws IOException {
        // Null for the root entry, which has no parent.
        return TextUtils.isEmpty(mParent) ? null : new NativeFileEntry(mParent);
    }

    @Override
    public String getParentPath() {
        return mParent;
    }

    @Override
    public ExplorerEntry getSrcLink(Context context) {
        String srcPath = mSrcLink;
        if (TextUtils.isEmpty(srcPath) == false) {
            // A relative target is resolved against the link's parent, so a link in "/system"
            // pointing to "bin/sh" resolves to "/system/bin/sh"; if that entry cannot be read,
            // null is returned.
            if (srcPath.charAt(0) != File.separatorChar) {
                srcPath = mParent + File.separatorChar + srcPath;
            }

            try {
                return new NativeFileEntry(srcPath);
            } catch (Throwable e) {
            }
        }

        return null;
    }

    @Override
    public Playable createPlayable(Context context) {
        // Reuses the parsed path, name and MIME type, so no File metadata is re-read here.
        return new LocalPlayable(mPath, mName, getMIMEStr());
    }
}
