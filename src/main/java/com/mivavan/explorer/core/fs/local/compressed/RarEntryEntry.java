/*
 * Wraps one file header of a RAR archive read through junrar. Each extraction reopens the archive
 * from its volume file, scans the headers until one matches the stored header's position, and
 * writes that entry's data to a given stream. extractFile sends the data to a file under the
 * target folder, while getInputStream writes it to an empty cache file and opens that file for
 * reading.
 */
package com.mivavan.explorer.core.fs.local.compressed;

import android.content.Context;

import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.core.util.CacheUtils;
import com.mivavan.explorer.core.util.MiscUtils;
import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;
import com.github.junrar.volume.FileVolume;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RarEntryEntry extends CompressedEntry {
    private FileHeader mHeader;
    private File mParentFile;

    public RarEntryEntry(Archive archive, FileHeader header) {
        parse(archive, header);
    }

    /**
     * The position in the archive file identifies the header, since this method works on a fresh
     * Archive instance. The output stream is always closed here, so callers must not reuse it;
     * when no header matches, IOException is thrown after closing.
     */
    private void extract(OutputStream os) throws RarException, IOException {
        Archive archive = new Archive(mParentFile);
        boolean found = false;
        try {
        FileHeader fh = archive.nextFileHeader();
        while (fh != null) {
            if (fh.getPositionInFile() == mHeader.getPositionInFile()) {
                archive.extractFile(fh, os);
                found = true;
                break;
            }
            fh = archive.nextFileHeader();
        }
        } finally {
            MiscUtils.tryClose(os);
            MiscUtils.tryClose(archive);
        }
        if (!found) {
            throw new IOException("Cannot find file header");
        }
    }

    private void parse(Archive archive, FileHeader header) {
        // mHeader is set before isDirectory() is called for the permission string, which gives
        // "dr-" for a folder and "-r-" for a file because canRead here is the base class's
        // constant true.
        mParentFile = ((FileVolume) archive.getVolume()).getFile();
        mHeader = header;
        mName = mHeader.getFileNameString();
        mSize = mHeader.getUnpSize();
        mModifiedTimeL = mHeader.getMTime().getTime();
        mPermission = (isDirectory() ? "d" : "-")
                + (canRead() ? "r" : "-")
                + "-";
        mFileType = FILETYPE.getType(this);
    }

    @Override
    public ExplorerEntry extractFile(Context context, ExplorerEntry parent) {
        FileEntry res = null;

        try {
            String filepath = genUncompressFilePath(context, parent);
            if (!isInside(filepath, parent)) {
                throw new IOException("Entry is outside the target directory");
            }
            File file = new File(filepath);
            // Only ancestor folders are created here; the output stream is closed inside extract.
            if (!(file.exists() && file.isDirectory())) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
            OutputStream os = new FileOutputStream(file);
            extract(os);
            res = new FileEntry(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RarException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected String genUncompressFilePath(Context context, ExplorerEntry parent) {
        // Backslashes in stored names become "/", so "docs\a.txt" under "/cache" becomes
        // "/cache//docs/a.txt"; java.io.File collapses the doubled separator when it normalizes
        // the path.
        return parent.getPath() + File.separatorChar + File.separatorChar + getName().replace("\\", "/");
    }

    private static boolean isInside(String path, ExplorerEntry parent) {
        try {
            String base = new File(parent.getPath()).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public InputStream getInputStream() {
        InputStream is = null;
        try {
            // The whole entry is extracted to a cache file before reading starts; any failure
            // returns null.
            File outputFile = CacheUtils.createEmptyCacheFile();
            FileOutputStream os = new FileOutputStream(outputFile);
            extract(os);
            is = new FileInputStream(outputFile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RarException e) {
            e.printStackTrace();
        }
        return is;
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return new FileEntry(mParentFile);
    }

    @Override
    public String getParentPath() {
        return mParentFile.getAbsolutePath();
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.FILE;
    }

    @Override
    public boolean isDirectory() {
        return mHeader.isDirectory();
    }

    @Override
    public boolean isFile() {
        return !mHeader.isDirectory();
    }
}
