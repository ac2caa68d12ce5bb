/*
 * Represents one read-only item inside an archive, with subclasses supplying its name, parent
 * archive, size and decompressed input stream. Write, delete, rename and create operations all
 * throw UnsupportedOperationException. extractTo creates a folder for directory items or copies
 * the item's stream for files, placing results under a folder named after the archive without its
 * extension inside the destination, and returns null for any target that resolves outside it.
 * Children are listed through the decompressor DecompressorFactory picks for this entry, and
 * excute extracts into the app cache on a background task before opening the result.
 */
package com.mivavan.explorer.local.compressed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.mivavan.explorer.local.FileEntry;
import com.mivavan.explorer.local.LocalEntryImpl;
import com.mivavan.explorer.local.R;
import com.mivavan.explorer.local.decompresser.DecompressorFactory;
import com.mivavan.explorer.local.decompresser.IDecompressor;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.remote.RemoteServiceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class CompressedEntry extends LocalEntryImpl {

    /**
     * Shared metadata that subclasses fill in their own parse step; GZipFileEntry never sets the
     * time or permission and overrides those getters instead.
     */
    protected String mModifiedTime;

    protected FileType mFileType;

    protected String mPermission;

    @Override
    public boolean isCompressed() {
        return true;
    }

    @Override
    public String getPath() {
        // The colon separates the archive from the inner name, e.g. archive /sdcard/a.zip and
        // entry dir/b.txt give /sdcard/a.zip:dir/b.txt.
        return getParentPath() + ":" + getName();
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
    public String getPermission() {
        return mPermission;
    }

    @Override
    public File getFile() {
        // No real File backs an archived item, so callers must read content through
        // getInputStream.
        return null;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public ExplorerEntry getSrcLink() {
        return null;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public ActionSet getActions(Context ctx) {
        ActionSet actionSet = new ActionSet();
        // Only extract and properties are offered because the item can't be changed in place.
        actionSet.add(R.string.extract, R.drawable.ico_extract, R.id.action_extract_to);
        actionSet.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);
        return actionSet;
    }

    /**
     * extract file or directory from this entry to dest.
     * 
     * @param dest The destination of uncompressed file
     * @return FileEntry that extracted from archive
     */
    public ExplorerEntry extractTo(ExplorerEntry dest) {
        return isDirectory() ? extractDirectory(dest) : extractFile(dest);
    }

    /**
     * extract directory from this entry to desDirectory.
     * 
     * @param desDirectory The destination of uncompressed file
     * @return FileEntry that extracted from archive
     */
    protected ExplorerEntry extractDirectory(ExplorerEntry desDirectory) {
        // Only the folder itself is created here; no file contents are written by this method.
        final String desFileName = genUncompressFilePath(desDirectory);
        File desDir = new File(desFileName);
        try {
            // Rejects names that escape the destination, e.g. ../../x, and treats a failed path
            // resolution the same way by returning null.
            if (!isWithin(new File(desDirectory.getPath()), desDir)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // The mkdirs result is not checked; a failure shows up only if building the FileEntry
        // throws, which becomes a null result.
        if (!desDir.exists() || !desDir.isDirectory()) {
            desDir.mkdirs();
        }
        ExplorerEntry result = null;
        try {
            result = new FileEntry(desFileName);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * extract file from this entry to desDirectory.
     * 
     * @param desDirectory The destination of uncompressed file
     * @return FileEntry that extracted from archive
     */
    protected ExplorerEntry extractFile(ExplorerEntry desDirectory) {
        InputStream inStream = null;
        OutputStream out = null;
        FileEntry result = null;
        try {
            final String desFileName = genUncompressFilePath(desDirectory);
            File desFile = new File(desFileName);
            if (!isWithin(new File(desDirectory.getPath()), desFile)) {
                return null;
            }
            inStream = getInputStream();
            // Entry names can carry subfolders, e.g. img/a.jpg, so the parent folders are made
            // before the file.
            desFile.getParentFile().mkdirs();
            desFile.createNewFile();

            out = new FileOutputStream(desFile);
            byte buf[] = new byte[1024];
            int len;
            while ((len = inStream.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Streams are closed here so the data is on disk before the FileEntry is built; the
            // finally block covers the exception path.
            out.close();

            inStream.close();
            result = new FileEntry(desFileName);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
            }
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Canonical paths resolve .. and links, so /out/../etc becomes /etc and fails the check;
     * appending the separator stops /out2 counting as inside /out, while the base path itself is
     * accepted.
     */
    private static boolean isWithin(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Builds dest/archiveNameWithoutExtension/entryName, e.g. /sdcard/out, photos.zip and
     * img/a.jpg give /sdcard/out/photos/img/a.jpg; if looking up the archive name throws
     * IOException, the archive folder is left out.
     */
    protected String genUncompressFilePath(ExplorerEntry desDirectory) {
        String uncompressFileName;
        try {
            uncompressFileName = desDirectory.getPath() + File.separatorChar
                    + getParent().getNameWithoutExtension()
                    + File.separatorChar + getName();
        } catch (IOException e) {
            uncompressFileName = desDirectory.getPath() + File.separatorChar + getName();
        }
        return uncompressFileName;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void renameTo(String newName) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createNewFile(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void createNewDirectory(String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean thumbCreatable() {
        return false;
    }

    @Override
    public boolean isStable() {
        return false;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        // Two different RemoteServiceException codes separate an unreadable archive from one no
        // decompressor handles.
        if (!canRead()) {
            throw new RemoteServiceException(7);
        }

        IDecompressor decompressor = DecompressorFactory.getDecompressor(this);

        if (decompressor == null) {
            throw new RemoteServiceException(8);
        }

        // The decompressor builds the child entries from this entry.
        return decompressor.getChild(this);
    }

    @Override
    public void excute(final Context context, String mime) throws IOException {
        // Opening an archived entry first extracts it into the app's cache directory, then runs
        // the extracted file.
        File appCacheDir = context.getExternalCacheDir();
        // Falls back to internal cache storage when external cache storage is unavailable and
        // returns null.
        final FileEntry cacheDir = new FileEntry(appCacheDir != null ? appCacheDir : context.getCacheDir());
        if (cacheDir != null) {
            // The dialog stays up on the UI thread while the background task runs and is dismissed
            // in onPostExecute whatever the outcome.
            final ProgressDialog dialog = ProgressDialog.show(context, null, null);
            AsyncTask<CompressedEntry, Void, ExplorerEntry> task = new AsyncTask<CompressedEntry, Void, ExplorerEntry>() {

                @Override
                protected ExplorerEntry doInBackground(CompressedEntry... params) {
                    // Runs off the UI thread; extractTo returns null when extraction fails.
                    return params[0].extractTo(cacheDir);
                }

                @Override
                protected void onPostExecute(ExplorerEntry result) {
                    dialog.dismiss();
                    // A null result opens nothing, and any exception from opening is swallowed.
                    if (result != null) {
                        try {
                            result.excute(context);
                        } catch (Exception e) {
                        }
                    }
                }

            };
            task.execute(this);
        }
    }
}
