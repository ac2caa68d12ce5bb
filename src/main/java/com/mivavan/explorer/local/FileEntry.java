/*
 * Wraps a java.io.File as an explorer entry. Name, modification time, directory flag, a short
 * permission string, the compressed flag and the file type are captured once at construction.
 * Size, hidden state and read/write access are asked of the File on every call, so they can drift
 * from the captured values. Children come either from a decompressor, for compressed files, or
 * from listing the directory.
 */
package com.mivavan.explorer.local;

import android.text.TextUtils;

import com.mivavan.explorer.local.decompresser.DecompressorFactory;
import com.mivavan.explorer.local.decompresser.IDecompressor;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class FileEntry extends LocalEntryImpl {
    private File mFile;
    private String mName;
    private boolean mIsDirectory;
    private long mModified;

    public FileEntry(String path) {
        File file = new File(path);
        parse(file);
    }

    public FileEntry(File file) {
        parse(file);
    }

    /**
     * For an existing file mPermission holds three characters; a readable but non-writable
     * directory, for example, gives "dr-". A missing file gets only the INDEFINITY type, and
     * mPermission is left unset here.
     */
    private void parse(File file) {
        mFile = file;
        mName = mFile.getName();
        mModified = mFile.lastModified();
        mIsDirectory = mFile.isDirectory();

        if (file.exists()) {
            mPermission = (isDirectory()? "d" : "-")
                    + (canRead() ? "r" : "-") + (canWrite() ? "w" : "-");

            // 8 is the "compressed" meta info flag
            if (DecompressorFactory.canDecompressed(this)) {
                // ORs the bit onto any flags already set, so other meta bits survive; isCompressed
                // in LocalEntryImpl tests it.
                setMetaInfo(getExtraMetaInfo() | 8);
            }

            mFileType = FileType.getType(this);
        } else
            mFileType = FileType.INDEFINITY;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mFile.getPath();
    }

    public String getParentPath() {
        return mFile.getParent();
    }

    /**
     * Returns null when File.getParent gives null, as for the root or a bare relative name.
     */
    public ExplorerEntry getParent() {
        return !TextUtils.isEmpty(getParentPath()) ? new FileEntry(getParentPath()) : null;
    }

    public boolean isLink() {
        return false;
    }

    public boolean isFile() {
        return !mIsDirectory;
    }

    public boolean isDirectory() {
        return mIsDirectory;
    }

    public boolean isHidden() {
        return mFile.isHidden();
    }

    public ExplorerEntry getSrcLink() {
        return null;
    }

    public long getLastModifiedTimeL() {
        return mModified;
    }

    public String getLastModifiedTime() {
        // Formatted on first use and cached; mModified is set only during construction, so the
        // cached text stays consistent with it.
        if (TextUtils.isEmpty(mModifiedTime)) {
            mModifiedTime = DATE_FORMAT.format(new Date(mModified));
        }

        return mModifiedTime;
    }

    public long getSize() {
        return mFile.length();
    }

    public File getFile() {
        return mFile;
    }

    /**
     * An unreadable entry throws before anything is listed. A compressed regular file lists its
     * archive contents through a matching decompressor and throws when none matches. Otherwise the
     * directory is listed: a null listFiles result gives an empty list, and children that no
     * longer exist are skipped.
     */
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        if (!canRead())
            throw new RemoteServiceException(7);

        ArrayList<ExplorerEntry> childs;
        if (isFile() && isCompressed()) {
            IDecompressor decom = DecompressorFactory.getDecompressor(this);

            if (decom != null) {
                childs = decom.getChild(this);
            } else {
                throw new RemoteServiceException(8);
            }
        } else {
            childs = new ArrayList<ExplorerEntry>();
            File[] files = mFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.exists())
                        childs.add(new FileEntry(file));
                }
            }
        }

        return childs;
    }

    public boolean canRead() {
        return mFile.canRead();
    }

    public boolean canWrite() {
        return mFile.canWrite();
    }

    public ProtocolType getProtocolType() {
        return ProtocolType.FILE;
    }

    public boolean isPhysicallyExist() {
        return mFile.exists();
    }
}
