/*
 * Copies files between local storage and Google Drive, reporting progress through publishProgress.
 * copy sends Drive-to-Drive pairs to copyDriveEntry, which transfers nothing, and passes every
 * other pair to the CopyingThread superclass. copyFile picks download or upload depending on which
 * side is the Drive entry. Downloads are written to a cache file and renamed into place only after
 * copyStream returns 2. A failed rename returns 3.
 */
package com.mivavan.explorer.core.fs.cloud.googledrive;

import android.content.Context;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.fs.service.TaskProgressListener.ProgressHolder;
import com.mivavan.explorer.core.util.CacheUtils;
import com.dropbox.client2.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class GoogleDriveThread extends CopyingThread {

    GoogleDriveThread(Context context) {
        super(context);
    }

    @Override
    protected int copy(ExplorerEntry src, ExplorerEntry dest, boolean multiple) throws IOException {
        try {
            if (src instanceof GoogleDriveEntry && dest instanceof GoogleDriveEntry) {
                return copyDriveEntry((GoogleDriveEntry) src, (GoogleDriveEntry) dest, multiple);
            }

            return super.copy(src, dest, multiple);
        } catch (Throwable e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Publishes indeterminate progress (total -1) and returns 2 without moving any data.
     */
    private int copyDriveEntry(GoogleDriveEntry src, GoogleDriveEntry dest, boolean multiple) {
        publishProgress(new ProgressHolder(src, -1, 0));
        // copying between Drive entries is not supported

        return 2;
    }

    @Override
    protected int copyFile(ExplorerEntry src, ExplorerEntry dest, boolean multiple) throws IOException {
        // The side that is not a Drive entry is cast to LocalEntry.
        return src instanceof GoogleDriveEntry ? downloadFile((GoogleDriveEntry) src, (LocalEntry) dest) :
                uploadFile((LocalEntry) src, (GoogleDriveEntry) dest);
    }

    private int uploadFile(final LocalEntry src, final GoogleDriveEntry dest) throws IOException {
        // Adapts the Dropbox SDK listener; its (process, total) arguments are reordered into
        // ProgressHolder(src, total, process).
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(long process, long total) {
                publishProgress(new ProgressHolder(src, total, process));
            }
        };

        dest.mAPI.upload(src.getFile(), dest, listener);
        return 2;
    }

    private int downloadFile(final GoogleDriveEntry srcEntry, final LocalEntry destEntry) throws IOException {
        publishProgress(new ProgressHolder(srcEntry, -1, 0));

        String name = srcEntry.getName();
        // Native Google formats are exported, so an extension from EXPORTS_EXT_MIMEMAP is appended
        // to the title; forms return 2 with nothing written.
        if (GoogleDriveConfig.GOOGLEDOC_MIMES.contains(srcEntry.mMimeType)) {
            // forms cannot be exported
            if ("application/vnd.google-apps.form".equals(srcEntry.getMIMEStr())) return 2;
            name = name + "." + GoogleDriveConfig.EXPORTS_EXT_MIMEMAP.get(srcEntry.mMimeType);
        }

        File finalFile;
        // A file destination is overwritten directly. A directory destination gets the remote
        // title, which is checked so that a name such as "../x" cannot resolve outside it.
        if (destEntry.isFile()) {
            finalFile = destEntry.getFile();
        } else {
            finalFile = new File(destEntry.getPath(), name);
            if (!isInside(new File(destEntry.getPath(), "."), finalFile))
                throw new IOException("Invalid file name: " + name);
        }

        // Downloading into a cache file first means a partial transfer never replaces finalFile;
        // File.renameTo can fail, for example across filesystems, which gives 3.
        File tmpFile = CacheUtils.createNewCache(mController, name);
        InputStream is = srcEntry.getInputStream();
        FileOutputStream fos = new FileOutputStream(tmpFile);

        int done = copyStream(srcEntry, is, fos);
        if (done == 2) {
            if (!tmpFile.renameTo(finalFile)) done = 3;
        }


        return done;
    }

    /**
     * Appending the separator stops "/a/Down" from matching "/a/Downloads/x"; canonical paths
     * resolve ".." and links before the comparison.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) basePath = basePath + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }
}
