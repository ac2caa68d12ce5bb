/*
 * Wraps one entry of an open ZipFile. Size and time come from the ZipEntry, data streams come
 * straight from the shared ZipFile, and the parent path is the zip file's own path.
 */
package com.mivavan.explorer.core.fs.local.compressed;

import android.content.Context;

import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.FileEntry;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileEntry extends CompressedEntry {
    private ZipEntry mEntry;
    private ZipFile mZipParent;

    public ZipFileEntry(ZipFile zip, String name) {
        // The name must exist in the archive: getEntry returns null otherwise, and parse reads the
        // entry at once.
        ZipEntry entry = zip.getEntry(name);
        parse(zip, entry);
    }

    public ZipFileEntry(ZipFile zip, ZipEntry entry) {
        parse(zip, entry);
    }

    private void parse(ZipFile zip, ZipEntry entry) {
        // mEntry is assigned before isDirectory() builds the permission string, e.g. "dr-" for a
        // folder or "-r-" for a file.
        mZipParent = zip;
        mEntry = entry;
        mSize = mEntry.getSize();
        mModifiedTimeL = mEntry.getTime();
        mPermission = (isDirectory() ? "d" : "-")
                + (canRead() ? "r" : "-")
                + "-";
        mFileType = FILETYPE.getType(this);
    }

    @Override
    public InputStream getInputStream() {
        // Any IOException, including a missing entry, yields null.
        InputStream is = null;
        try {
            is = mZipParent.getInputStream(mEntry);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return is;
    }

    @Override
    public String getName() {
        return mEntry.getName();
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return new FileEntry(mZipParent.getName());
    }

    @Override
    public String getParentPath() {
        return mZipParent.getName();
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.FILE;
    }

    @Override
    public boolean isDirectory() {
        return mEntry.isDirectory();
    }

    @Override
    public boolean isFile() {
        return !mEntry.isDirectory();
    }

}
