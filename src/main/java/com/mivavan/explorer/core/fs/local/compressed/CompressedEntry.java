/*
 * Gives read-only views of entries held inside an archive and extracts them to disk. Subclasses
 * supply the entry's name, directory flag, parent path and a decompressed input stream. extractTo
 * picks extractDirectory or extractFile from the directory flag, and extractFile copies that
 * stream into a file below the target folder. Both extraction paths first check, through canonical
 * paths, that the computed target stays inside the target folder. excute runs extractTo into the
 * cache folder on an AsyncTask and then opens the extracted entry, while createNewDirectory,
 * delete and renameTo throw UnsupportedOperationException.
 */
package com.mivavan.explorer.core.fs.local.compressed;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.FileEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.local.decompresser.DecompressorFactory;
import com.mivavan.explorer.core.fs.local.decompresser.IDecompressor;
import com.mivavan.explorer.core.util.CacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class CompressedEntry extends LocalEntry {
    @Override
    public boolean canBrowse(Context context) {
        return false;
    }

    @Override
    public boolean canRead() {
        return true;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public CompressedEntry createNewDirectory(Context context, String path) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void delete() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void excute(Context context, String action) {
        // Extraction for opening always goes to the app cache folder, not to a folder chosen by
        // the user.
        final FileEntry entry = new FileEntry(CacheUtils.getCacheDir(context));
        if (entry != null) {
            // The dialog is shown on the calling thread before the task starts and is dismissed in
            // onPostExecute, which runs back on the main thread.
            final ProgressDialog dialog = ProgressDialog.show(context, null, null);
            new AsyncTask<CompressedEntry, Void, ExplorerEntry>() {
                @Override
                protected ExplorerEntry doInBackground(CompressedEntry... params) {
                    return params[0].extractTo(context, entry);
                }

                @Override
                protected void onPostExecute(ExplorerEntry result) {
                    dialog.dismiss();
                    // A null result means extraction failed, so nothing is opened; exceptions
                    // thrown while opening the extracted entry are swallowed.
                    if (result != null) {
                        try {
                            result.excute(context);
                        } catch (Exception e) {
                        }
                    }
                }
            }.execute(this);
        }
    }

    protected ExplorerEntry extractDirectory(Context context, ExplorerEntry parent) {
        FileEntry res = null;
        String newpath = genUncompressFilePath(context, parent);
        // A name that resolves outside parent, such as "../x", yields null and no folder is
        // created.
        if (!isInside(newpath, parent)) {
            return null;
        }
        File newFolder = new File(newpath);

        // mkdirs also creates missing ancestors, so nested names like "a/b/" work; an existing
        // folder is reused.
        if (!(newFolder.exists() && newFolder.isDirectory())) {
            newFolder.mkdirs();
        }
        try {
            res = new FileEntry(newpath);
        } catch (Exception e) {
        }
        return res;
    }

    protected ExplorerEntry extractFile(Context context, ExplorerEntry parent) {
        FileEntry res = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            String filepath = genUncompressFilePath(context, parent);
            // This IOException lands in the catch below, so an escaping entry makes the method
            // return null.
            if (!isInside(filepath, parent)) {
                throw new IOException("Entry is outside the target directory");
            }
            is = getInputStream();
            File file = new File(filepath);
            // Ancestor folders are created first because entry names may contain subfolders.
            file.getParentFile().mkdirs();
            file.createNewFile();
            os = new FileOutputStream(file);
            // The decompressed stream is copied in 1024-byte chunks until read returns -1.
            byte buffer[] = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.close();
            is.close();
            res = new FileEntry(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the streams again so they are also released when an
            // IOException ends the copy early.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return res;
    }

    public ExplorerEntry extractTo(Context context, ExplorerEntry parent) {
        if (isDirectory()) {
            return extractDirectory(context, parent);
        } else {
            return extractFile(context, parent);
        }
    }

    /**
     * The default target is parent path, separator and entry name, e.g. "/cache" and "a.txt" give
     * "/cache/a.txt".
     */
    protected String genUncompressFilePath(Context context, ExplorerEntry parent) {
        return parent.getPath() + File.separatorChar + getName();
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. The separator is appended to the
     * base so that, with base "/cache", "/cache2/x" is rejected while "/cache/x" is accepted. A
     * failure to canonicalize counts as outside.
     */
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
    public ArrayList getActions(Context context) {
        ArrayList res = new ArrayList();
        res.add(ACTION.EXTRACT_TO);
        res.add(ACTION.PROPERTIES);
        return res;
    }

    @Override
    public ArrayList getChilds(Context context) throws IOException {
        if (!canRead()) {
            throw new ExplorerException(7);
        }
        IDecompressor impl = DecompressorFactory.getDecompressor(this);
        if (impl != null) {
            return impl.getChild(this);
        } else {
            throw new ExplorerException(8);
        }
    }

    @Override
    public String getDisplayName() {
        return getName();
    }

    @Override
    public File getFile() {
        return null;
    }

    @Override
    public String getPath() {
        return getParentPath() + ":" + getName();
    }

    @Override
    public ArrayList getQuickActions(Context context) {
        ArrayList res = new ArrayList();
        res.add(ACTION.EXTRACT_TO);
        return res;
    }

    @Override
    public ExplorerEntry getSrcLink(Context context) {
        return null;
    }

    @Override
    public Bitmap getThumb(Context context) {
        return null;
    }

    @Override
    public boolean isCompressed() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public boolean isStable() {
        return false;
    }

    @Override
    public boolean isThumbable() {
        return false;
    }

    @Override
    public void renameTo(String newName) {
        throw new UnsupportedOperationException();
    }

}
