/*
 * One item of a RAR archive, described by a FileHeader taken from an Archive. Content is only
 * reachable through Archive.extractFile into an OutputStream, so getInputStream first extracts
 * into a fresh cache file and then opens it, while extractFile writes straight into the
 * destination file. Header names with backslashes are converted to forward slashes when the output
 * path is built, and the same containment check as the base class keeps targets inside the
 * destination.
 */
package com.mivavan.explorer.local.compressed;

import com.mivavan.explorer.local.FileEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.util.CacheUtils;
import com.mivavan.lib.rar.Archive;
import com.mivavan.lib.rar.exception.RarException;
import com.mivavan.lib.rar.rarfile.FileHeader;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RarEntryEntry extends CompressedEntry {

    private File mParentFile;

    private FileHeader mHeader;

    private Archive mRarParent;

    public RarEntryEntry(Archive parent, FileHeader header) {
        parse(parent, header);
    }

    private void parse(Archive parent, FileHeader header) {
        mParentFile = parent.getFile();
        mRarParent = parent;
        mHeader = header;
        mModifiedTime = DATE_FORMAT.format(mHeader.getMTime());
        // Needs mHeader and mParentFile set first; a readable plain file gives -r- and a readable
        // folder dr-.
        mPermission = (isDirectory() ? "d" : "-") + (canRead() ? "r" : "-") + "-";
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
        FileInputStream inputStream = null;
        try {
            // The cache file is written and closed before reopening it for reading; any IO or RAR
            // failure prints a trace and returns null.
            File file = CacheUtils.createEmptyCacheFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                mRarParent.extractFile(mHeader, outputStream);
            } finally {
                outputStream.close();
            }
            inputStream = new FileInputStream(file);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RarException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    @Override
    protected String genUncompressFilePath(ExplorerEntry desDirectory) {
        // Has no fallback, unlike the base version; e.g. /sdcard/out, docs.rar and header name
        // sub\a.txt give /sdcard/out/docs/sub/a.txt.
        return desDirectory.getPath() + File.separatorChar
                + getParent().getNameWithoutExtension()
                + File.separatorChar + getName().replace("\\", "/");
    }

    @Override
    public ExplorerEntry extractFile(ExplorerEntry desDirectory) {
        FileEntry ret = null;
        try {
            String fileName = genUncompressFilePath(desDirectory);
            File desFile = new File(fileName);
            if (!isWithin(new File(desDirectory.getPath()), desFile)) {
                return null;
            }

            if (isDirectory()) {
                desFile.mkdirs();
                return new FileEntry(fileName);
            }

            if (!desFile.exists() || !desFile.isDirectory()) {
                desFile.getParentFile().mkdirs();
            }

            desFile.createNewFile();
            FileOutputStream oStream = new FileOutputStream(desFile);
            // If extraction throws, the partly written file is deleted before the exception
            // reaches the catch blocks and null is returned.
            boolean done = false;
            try {
                mRarParent.extractFile(mHeader, oStream);
                done = true;
            } finally {
                oStream.close();
                if (!done) {
                    desFile.delete();
                }
            }
            ret = new FileEntry(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RarException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same check as the base class, repeated here because the base method is private.
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    @Override
    public String getName() {
        return mHeader.getFileNameString();
    }

    @Override
    public String getParentPath() {
        return mParentFile.getAbsolutePath();
    }

    @Override
    public ExplorerEntry getParent() {
        // Wraps the archive file in a new FileEntry on each call.
        return new FileEntry(mParentFile);
    }

    @Override
    public boolean isFile() {
        return !mHeader.isDirectory();
    }

    @Override
    public boolean isDirectory() {
        return mHeader.isDirectory();
    }

    @Override
    public long getSize() {
        // Uses the unpacked size from the header, not the compressed size.
        return mHeader.getUnpSize();
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.FILE;
    }

}
