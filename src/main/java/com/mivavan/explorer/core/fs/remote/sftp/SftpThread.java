/*
 * Copies one entry into a local or SFTP directory and then sets the copy's modification time, as a
 * CopyingThread subclass. copyFile opens the source stream, picks the sink from the destination's
 * type, and passes both to the inherited copyStream for the transfer. Afterwards it releases one
 * SshConnection stream client, whether the copy succeeded or threw.
 */
package com.mivavan.explorer.core.fs.remote.sftp;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.remote.ftp.FtpUtil;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.core.fs.service.TaskProgressListener.ProgressHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SftpThread extends CopyingThread {

    SftpThread(Context context) {
        super(context);
    }

    @Override
    protected int copyFile(ExplorerEntry fileFrom, ExplorerEntry parentFile,
            boolean isMove) throws IOException {

        // Reports zero bytes done out of the source size before any stream opens.
        publishProgress(new ProgressHolder(fileFrom, fileFrom.getSize(), 0));

        InputStream is = fileFrom.getInputStream();
        OutputStream os = null;

        // A local directory gets a new file through the path check below; an SFTP directory gets a
        // remote stream from SFtpEntry.createNewFile.
        if (parentFile.isDirectory()) {
            if (parentFile instanceof LocalEntry) {
                File parentDir = ((LocalEntry) parentFile).getFile();
                File destFile = new File(parentDir, fileFrom.getName());
                if (!isInside(parentDir, destFile)) {
                    throw new IOException("Invalid file name: " + fileFrom.getName());
                }
                destFile.createNewFile();
                os = new FileOutputStream(destFile);
            } else if (parentFile instanceof SFtpEntry) {
                os = ((SFtpEntry) parentFile)
                        .createNewFile(fileFrom.getName());
            }
        } else if (parentFile.isFile()) {
        } else {
            throw new IOException("Invalid file type, must be file or directory");
        }

        // The finally runs even when copyStream throws. For an SFTP source it closes the input
        // client, keyed by fileFrom's path; otherwise it closes the output client, keyed by the
        // new file's path under parentFile.
        try {
            return copyStream(fileFrom, is, os);
        } finally {
            if (fileFrom instanceof SFtpEntry) {
                SshConnection.getInstance().trycloseInputStreamClient(
                        fileFrom.getPath());
            } else {
                SshConnection.getInstance().trycloseOutputStreamClient(
                        FtpUtil.getPath(parentFile.getPath(), fileFrom.getName(), ""));
            }
        }
    }

    /**
     * Same canonical-prefix check as in FtpThread. Example: with dir /data/x, the name "../y"
     * resolves outside "/data/x/", so copyFile throws before creating anything.
     */
    private static boolean isInside(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    @Override
    protected void updateModifyTime(ExplorerEntry source, ExplorerEntry dest) {
        long modifiedTime = source.getLastModifiedTimeL();
        if (source.getProtocolType() != ProtocolType.FILE
                && source.getProtocolType() != ProtocolType.OTHER) {
            File sf = new File(dest.getPath());
            sf.setLastModified(modifiedTime);
        } else {
            SshConnection.getInstance()
                    .changedate(dest.getPath(), modifiedTime);
        }
    }
}
