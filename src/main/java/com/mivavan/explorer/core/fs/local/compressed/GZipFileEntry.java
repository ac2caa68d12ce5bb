/*
 * Represents the single decompressed file inside a gzip file. parse copies size, permission, file
 * type and modified time from the wrapping file entry, and getInputStream wraps that file's stream
 * in a GZIPInputStream.
 */
package com.mivavan.explorer.core.fs.local.compressed;

import android.content.Context;

import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.FileEntry;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GZipFileEntry extends CompressedEntry {
    /**
     * The gzip file itself; every getter reads it, which is why both constructors call parse
     * first.
     */
    private ExplorerEntry mParentFile;

    public GZipFileEntry(ExplorerEntry parent) {
        parse(parent);
    }

    public GZipFileEntry(String path) {
        FileEntry parent = new FileEntry(path);
        parse(parent);
    }

    @Override
    public boolean canRead() {
        return mParentFile.canRead();
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public InputStream getInputStream() {
        InputStream is = null;
        InputStream src = null;
        try {
            // The GZIPInputStream constructor reads the gzip header; if that throws, the source
            // stream is closed and null is returned.
            src = mParentFile.getInputStream();
            is = new GZIPInputStream(src);
        } catch (IOException e) {
            if (src != null) {
                try {
                    src.close();
                } catch (IOException ignored) {
                }
            }
        }
        return is;
    }

    @Override
    public String getName() {
        // The entry takes the gzip file's name without its extension.
        return mParentFile.getNameWithoutExtension();
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return mParentFile;
    }

    @Override
    public String getParentPath() {
        return mParentFile.getPath();
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.FILE;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public boolean isFile() {
        return true;
    }

    public void parse(ExplorerEntry parent) {
        mParentFile = parent;
        // The size is the compressed file's size, not the decompressed length.
        mSize = mParentFile.getSize();
        mPermission = mParentFile.getPermission();
        mFileType = FILETYPE.getType(this);
        mModifiedTimeL = mParentFile.getLastModifiedTimeL();
    }
}
