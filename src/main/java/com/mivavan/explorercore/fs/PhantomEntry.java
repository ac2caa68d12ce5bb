/*
 * A placeholder entry built only from a path string, with no backing file system behind it. Its
 * name and its file-or-directory kind come from the string itself. Most operations are no-ops that
 * return false, null or 0. The only real I/O is getInputStream, which opens the path as a URL.
 * getParent returns null, so the inherited getParents yields just this entry.
 */
package com.mivavan.explorercore.fs;

import android.content.Context;

import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.PathHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

public class PhantomEntry extends ExplorerEntryImpl {

    private String mPath;
    private String mName;
    private FileType mType;

    public PhantomEntry(String fileString) {
        this.mPath = fileString;
        int p = mPath.lastIndexOf('/');
        if (p != -1)
            mName = mPath.substring(p + 1);
        else
            mName = "";

        // Runs after mPath and mName are assigned, so the FileType lookup sees the finished name
        // and path through this.
        mType = FileType.getType(this);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public String getParentPath() {
        String parentPath = null;
        try {
            // Any parsing failure is swallowed and reported as a null parent path.
            parentPath = PathHelper.getParentPath(mPath);
        } catch (Exception ex) {
        }
        return parentPath;
    }

    @Override
    public ExplorerEntry getParent() throws IOException {
        return null;
    }

    @Override
    public String getLastModifiedTime() {
        return null;
    }

    @Override
    public void createNewFile(String filename) throws IOException {

    }

    @Override
    public void createNewDirectory(String filename) throws IOException {
    }

    @Override
    public boolean canRead() {
        return false;
    }

    @Override
    public boolean canWrite() {
        return false;
    }

    @Override
    public FileType getType() {
        return mType;
    }

    @Override
    public boolean isLink() {
        return false;
    }

    @Override
    public boolean isFile() {
        // A trailing slash alone decides the kind: "x/" is a directory and "x" is a file, so
        // exactly one of isFile and isDirectory is true.
        return !mPath.endsWith("/");
    }

    @Override
    public boolean isDirectory() {
        return mPath.endsWith("/");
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
    public long getSize() {
        return 0;
    }

    @Override
    public String getPermission() {
        return null;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }

    @Override
    public boolean isStable() {
        return false;
    }

    @Override
    public boolean shouldShowLoading() {
        return false;
    }

    @Override
    public void delete() throws IOException {

    }

    @Override
    public void renameTo(String name) throws IOException {

    }

    @Override
    public InputStream getInputStream() throws IOException {
        InputStream in = null;
        // The path must be a full URL with a scheme; a malformed path or a failed connection gives
        // null instead of an exception.
        try {
            in = new URL(mPath).openStream();
        } catch (Exception ex) {

        }
        return in;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return null;
    }

    @Override
    public void excute(Context c, String mime) throws IOException {

    }

    @Override
    public void send(Context c) {

    }

    @Override
    public boolean thumbCreatable() {
        return false;
    }

    @Override
    public ActionSet getActions(Context c) {
        return null;
    }
}
