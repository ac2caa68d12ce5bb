/*
 * One item of a java.util.zip.ZipFile. Name, size and folder status come from the ZipEntry,
 * readability from the archive file on disk, and content from ZipFile.getInputStream. The time and
 * permission strings are built once in parse and returned from fields afterwards.
 */
package com.mivavan.explorer.local.compressed;

import com.mivavan.explorer.local.FileEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipFileEntry extends CompressedEntry {

    private ZipFile mZipParent;
    private ZipEntry mEntry;

    public ZipFileEntry(ZipFile parent, ZipEntry zipEntry) throws IOException {
        parse(parent, zipEntry);
    }

    public ZipFileEntry(ZipFile parent, String fileName) throws IOException {
        // Looks the item up by its full name inside the archive, such as dir/a.txt.
        parse(parent, parent.getEntry(fileName));
    }

    private void parse(ZipFile parent, ZipEntry zipEntry) throws IOException {
        mZipParent = parent;
        mEntry = zipEntry;
        // ZipEntry.getTime gives milliseconds, which are wrapped in a Date for formatting.
        mModifiedTime = DATE_FORMAT.format(new Date(mEntry.getTime()));
        // Follows the same three-character form as RAR entries, e.g. dr- for a folder in a
        // readable archive.
        mPermission = (isDirectory() ? "d" : "-") + (canRead() ? "r" : "-") + "-";
        mFileType = FileType.getType(this);
    }

    @Override
    public boolean canRead() {
        return new File(mZipParent.getName()).canRead();
    }

    @Override
    public String getName() {
        // Zip names carry the folder path, and folder names end with a slash, so a path can read
        // a.zip:dir/.
        return mEntry.getName();
    }

    @Override
    public String getParentPath() {
        return mZipParent.getName();
    }

    @Override
    public ExplorerEntry getParent() {
        return new FileEntry(mZipParent.getName());
    }

    @Override
    public String getLastModifiedTime() {
        return mModifiedTime;
    }

    @Override
    public FileType getType() {
        return mFileType;
    }

    @Override
    public boolean isFile() {
        return !mEntry.isDirectory();
    }

    @Override
    public boolean isDirectory() {
        return mEntry.isDirectory();
    }

    @Override
    public long getSize() {
        // Uncompressed size from the entry, which ZipEntry reports as -1 when unknown.
        return mEntry.getSize();
    }

    @Override
    public String getPermission() {
        return mPermission;
    }

    @Override
    public InputStream getInputStream() {
        InputStream inputStream = null;
        try {
            // Any IO failure is swallowed and null is returned.
            inputStream = mZipParent.getInputStream(mEntry);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return inputStream;
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.FILE;
    }

}
