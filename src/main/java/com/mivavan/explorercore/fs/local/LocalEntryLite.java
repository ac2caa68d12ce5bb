/*
 * Wraps a single java.io.File and answers most queries from it live. The modified-time string, the
 * permission string and the file type are the exceptions: parse() snapshots these once at
 * construction. getParent and getChilds create new LocalEntryLite objects for neighbouring paths,
 * so each browsing step parses fresh entries.
 */
package com.mivavan.explorercore.fs.local;

import android.text.TextUtils;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * A {@link LocalEntry} backed directly by a {@link File}.
 */
public class LocalEntryLite extends LocalEntry {

    private File mFile;

    public LocalEntryLite(String path) {
        this(new File(path));
    }

    public LocalEntryLite(File file) {
        parse(file);
    }

    private void parse(File file) {
        mFile = file;

        // For a missing file, the fields keep the LocalEntry defaults: null time, empty permission
        // and null type.
        if (file.exists()) {

            mModifiedTime = DATE_FORMAT.format(new Date(mFile.lastModified()));

            // For example, a readable but non-writable directory gives "dr-".
            mPermission = (isDirectory() ? "d" : "-")
                    + (canRead() ? "r" : "-") + (canWrite() ? "w" : "-");

            // Called last, after mFile is set and the other fields are filled, because it receives
            // this partly built entry.
            mFileType = FileType.getType(this);
        }
    }

    @Override
    public String getName() {
        return mFile.getName();
    }

    @Override
    public String getPath() {
        return mFile.getPath();
    }

    @Override
    public String getParentPath() {
        return mFile.getParent();
    }

    @Override
    public ExplorerEntry getParent() {
        // TextUtils.isEmpty also covers a null parent, which File.getParent returns for a root or
        // a single-name relative path; in that case there is no parent entry.
        return !TextUtils.isEmpty(getParentPath()) ? new LocalEntryLite(getParentPath()) : null;
    }

    @Override
    public long getLastModifiedTimeL() {
        return mFile.lastModified();
    }

    @Override
    public long getSize() {
        return mFile.length();
    }

    @Override
    public File getFile() {
        return mFile;
    }

    @Override
    public boolean canRead() {
        return mFile.canRead();
    }

    @Override
    public boolean canWrite() {
        return mFile.canWrite();
    }

    @Override
    public boolean isFile() {
        return mFile.isFile();
    }

    @Override
    public boolean isDirectory() {
        return mFile.isDirectory();
    }

    @Override
    public boolean isHidden() {
        return mFile.isHidden();
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public ExplorerEntry getSrcLink() {
        return null;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.FILE;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        ArrayList<ExplorerEntry> result = new ArrayList<ExplorerEntry>();
        File[] listFiles = mFile.listFiles();
        // listFiles() returns null for unreadable directories and plain files
        if (listFiles == null) {
            return result;
        }
        // Each child is parsed on construction, so listing stats every file once up front.
        for (File listFile : listFiles) {
            result.add(new LocalEntryLite(listFile));
        }
        return result;
    }


    @Override
    public boolean isPhysicallyExist() {
        return mFile.exists();
    }
}
