/*
 * Turns local path strings into explorer entries. A path with a colon is split into an archive
 * file and a path inside it, and the archive's extension chooses a gzip, zip-family or rar entry.
 * Other paths become a shell-backed entry in native mode when su is available, and a plain
 * FileEntry otherwise. isExist wraps create and turns any exception into null.
 */
package com.mivavan.explorer.local;

import android.content.Context;

import com.mivavan.explorer.local.compressed.GZipFileEntry;
import com.mivavan.explorer.local.compressed.RarEntryEntry;
import com.mivavan.explorer.local.compressed.ZipFileEntry;
import com.mivavan.explorer.local.root.ShellInterface;
import com.mivavan.explorercore.CoreApplication;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.lib.rar.Archive;
import com.mivavan.lib.rar.exception.RarException;
import com.mivavan.lib.rar.rarfile.FileHeader;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class LocalFactory implements AbstractFactory {
    private Context mContext;

    public LocalFactory(Context context) {
        setContext(context);
    }

    @Override
    public boolean accept(ProtocolType pt) {
        return pt == ProtocolType.FILE;
    }

    @Override
    public ExplorerEntry create(String path) throws IOException {
        ExplorerEntry entry = null;

        path = path.replace("file://", "");

        // The first colon splits the path; /sdcard/a.zip:dir/b.txt, for example, becomes
        // /sdcard/a.zip and dir/b.txt.
        int headLengh = path.indexOf(':'); //be archive
        if (headLengh != -1) {
            String filePathInArch = path.substring(0, headLengh),
                    childPath = path.substring(headLengh + 1);

            // Extensions are compared case-insensitively. An archive path with any other extension
            // leaves entry null, and create returns null.
            if ((filePathInArch.toLowerCase().endsWith(".gzip") || (filePathInArch.toLowerCase()
                    .endsWith(".gz")))) {
                // The gzip entry receives only the archive path; childPath is not passed on.
                entry = new GZipFileEntry(filePathInArch);
            } else if (filePathInArch.toLowerCase().endsWith(".zip")
                    || filePathInArch.toLowerCase().endsWith(".apk")
                    || filePathInArch.toLowerCase().endsWith(".epub")) {
                entry = new ZipFileEntry(new ZipFile(filePathInArch), childPath);
            } else if (filePathInArch.toLowerCase().endsWith(".rar")) {
                Archive arch = null;
                try {
                    arch = new Archive(new File(filePathInArch));

                    FileHeader fh;
                    // Scans every header, so with duplicate names the last match wins. On a match
                    // the archive is handed open to the entry; it is closed here only when nothing
                    // matched.
                    while ((fh = arch.nextFileHeader()) != null) {
                        if (fh.getFileNameString().equals(childPath)) {
                            entry = new RarEntryEntry(arch, fh);
                        }
                    }
                    if (entry == null) {
                        arch.close();
                    }

                } catch (RarException e) {
                    if (arch != null) {
                        arch.close();
                    }
                    // Rar errors are rethrown as IOException, keeping only the message.
                    throw new IOException(e.getMessage());
                }
            }
        } else {
            // Native mode needs both the app setting and a working su; otherwise the java.io-based
            // FileEntry is used.
            if (CoreApplication.isNativeMode(mContext) && ShellInterface.isSuAvailable()) {
                entry = new NativeFileEntry(path);
            } else {
                entry = new FileEntry(path);
            }
        }

        return entry;
    }

    @Override
    public ExplorerEntry isExist(String filePath) {
        // Null comes back only when create throws or returns null; a plain path that does not
        // exist still yields an entry.
        ExplorerEntry entry = null;
        try {
            entry = create(filePath);
        } catch (Exception ex) {
        }
        return entry;
    }

    @Override
    public ExplorerEntry isExist(String parentpath, String fileName) {
        return isExist(parentpath + "/" + fileName);
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public String getServicePackage() {
        return null;
    }

    @Override
    public boolean bindService(String packageName) {
        return true;
    }

    @Override
    public void requestAuthentication(Context context, String filePath) {
    }

    @Override
    public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
        ProtocolType typeSrc = src.getProtocolType(), typeDest = dest.getProtocolType();
        // Copying is allowed within one protocol or whenever either side is local: remote to local
        // passes, but two different remote protocols do not.
        return typeSrc == typeDest || typeSrc == ProtocolType.FILE || typeDest == ProtocolType.FILE;
    }
}
