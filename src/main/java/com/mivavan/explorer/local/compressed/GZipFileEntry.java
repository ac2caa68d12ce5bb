/*
 * Treats a gzip file as an archive holding a single item: its decompressed content, named after
 * the gzip file without its extension. Size, time, permission and readability all come from the
 * gzip file itself, and content is read by wrapping its stream in a GZIPInputStream.
 */
package com.mivavan.explorer.local.compressed;

import com.mivavan.explorer.local.FileEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class GZipFileEntry extends CompressedEntry {

    private ExplorerEntry mParentFile;

    public GZipFileEntry(String parent) {
        parse(new FileEntry(parent));
    }

    public GZipFileEntry(ExplorerEntry parent) {
        parse(parent);
    }

    public void parse(ExplorerEntry parent) {
        // The parent is assigned before the type lookup because getName and the other getters read
        // it.
        mParentFile = parent;
        mFileType = FileType.getType(this);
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
        // If opening the parent stream or reading the gzip header fails, the parent stream is
        // closed and null is returned.
        GZIPInputStream gzipIn = null;
        InputStream in = null;
        try {
            in = mParentFile.getInputStream();
            gzipIn = new GZIPInputStream(in);
        } catch (IOException e) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return gzipIn;
    }

    @Override
    public String getName() {
        return mParentFile.getNameWithoutExtension();
    }

    @Override
    public String getParentPath() {
        return mParentFile.getPath();
    }

    @Override
    public ExplorerEntry getParent() {
        return mParentFile;
    }

    @Override
    public String getLastModifiedTime() {
        return mParentFile.getLastModifiedTime();
    }

    @Override
    public FileType getType() {
        return mFileType;
    }

    @Override
    public boolean isFile() {
        return true;
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public long getSize() {
        // Reports the size of the compressed file, since the uncompressed length isn't read here.
        return mParentFile.getSize();
    }

    @Override
    public String getPermission() {
        return mParentFile.getPermission();
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.FILE;
    }

}
