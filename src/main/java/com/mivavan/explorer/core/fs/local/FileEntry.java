/*
 * Wraps a java.io.File as a local explorer entry, reading its name, modification time, directory
 * flag, size and file type once at construction and answering later queries from those cached
 * values. Permission checks, paths and streams go straight to the File, while directory creation
 * falls back to FileSysModifier when mkdirs fails. A static recursive delete removes directory
 * trees without following symbolic links, and the instance delete then checks that nothing of the
 * same kind remains at the path.
 */
package com.mivavan.explorer.core.fs.local;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.root.FileSysModifier;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.MiscUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileEntry extends LocalEntry {

	private File mFile;
	private boolean mIsDirectory;

	public FileEntry(File file) {
		parse(file);
	}

	public FileEntry(String filePath) {
		parse(new File(filePath));
	}
	/**
	 * Removes children depth-first before the directory itself, since File.delete cannot remove a
	 * non-empty directory; a directory that isSymlink reports as a link is deleted as a single
	 * entry, so its target's contents are kept. Individual failures are ignored and a null path
	 * does nothing.
	 */
	public static void delete(File path) {
		if (path == null)
			return;
		if (path.isDirectory() && !isSymlink(path)) {
			File[] temp;
			if (path.listFiles() != null && path.listFiles().length > 0) {
				temp = path.listFiles();
				for (File aTemp : temp) {
					delete(aTemp);
				}
			}
			//noinspection ResultOfMethodCallIgnored
			path.delete();
		} else {
			//noinspection ResultOfMethodCallIgnored
			path.delete();
		}
	}
	/**
	 * Resolves the parent to its canonical form first so links higher up the path are not counted,
	 * then reports a link when the entry's own canonical path differs from its absolute one; for
	 * /a/link pointing to /b, the canonical /b differs from /a/link. Any IOException is taken as
	 * not a link.
	 */
	private static boolean isSymlink(File file) {
		try {
			File parent = file.getParentFile();
			File f = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
			return !f.getCanonicalFile().equals(f.getAbsoluteFile());
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * The directory flag is captured once here, so isDirectory and isFile describe the entry as it
	 * was at construction, and a missing path counts as a file. Size stays unset for directories,
	 * and the type is computed only after the other fields are assigned.
	 */
	private void parse(File file) {
		mFile = file;
		mName = mFile.getName();
		mModifiedTimeL = mFile.lastModified();
		mIsDirectory = mFile.isDirectory();
		if (!mIsDirectory) {
			mSize = mFile.length();
		}
		mFileType = FILETYPE.getType(this);

	}

	@Override
	public boolean canRead() {
		return mFile.canRead();
	}

	@Override
	public boolean canWrite() {
		return mFile.canWrite();
	}

	@Override
	public LocalEntry createNewDirectory(Context context, String name) throws IOException {
		if (!isDirectory()) {
			throw new IOException("Current file is not directory");
		}

		// mkdirs also returns false when the directory already exists, which sends that case to
		// the FileSysModifier fallback as well; any fallback exception surfaces as a plain
		// IOException.
		String newPath = getPath() + File.separator + name;
		//noinspection ResultOfMethodCallIgnored
		if (!new File(newPath).mkdirs()) {
			try {
				FileSysModifier.makeDir(newPath);
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException("Operation failed");
			}
		}
        return new FileEntry(newPath);
	}

	@Override
	public Playable createPlayable(Context context) {
		return new LocalPlayable(mFile);
	}

	@Override
	public void delete() throws IOException {
		// Path and kind are captured before deleting so the result can be checked afterwards; an
		// IOException is raised only when an entry of the same kind still exists at the path.
		String path = getPath();
		boolean isFile = isFile();
		FileEntry.delete(new File(getPath()));
		File delFile = new File(path);
		if (delFile.exists()) {
			if ((isFile ? delFile.isFile() : delFile.isDirectory())) {
				throw new IOException("Operation failed");
			}
		}
	}

	@Override
	public File getFile() {
		return mFile;
	}

	@Override
	public InputStream getInputStream() throws FileNotFoundException {
		// Yields null rather than throwing for unreadable entries and for directories.
		if (!canRead() || !isFile()) return null;
		return new FileInputStream(getPath());
	}

	@Override
	public ExplorerEntry getParent(Context context) {
		// Returns null for entries without a parent path, such as the filesystem root, and
		// whenever the factory throws.
		if (!TextUtils.isEmpty(getParentPath())) {
			try {
				return LocalFactory.createLocalEntry(context, getParentPath());
			} catch (Exception ignored) {
				//TODO may raise exception?
			}
		}
		return null;
	}

	@Override
	public String getParentPath() {
		return mFile.getParent();
	}

	@Override
	public String getPath() {
		return mFile.getPath();
	}

	@Override
	public String getPermission() {
		// Built once and cached as a three-character string, such as drw for a readable, writable
		// directory or -r- for a read-only file.
		if (TextUtils.isEmpty(mPermission))
			mPermission = MiscUtils.getStringBuilder()
					.append(mIsDirectory ? 'd' : '-')
					.append(mFile.canRead() ? 'r' : '-')
					.append(mFile.canWrite() ? 'w' : '-')
					.toString();
		return mPermission;
	}

	@Override
	public ExplorerEntry getSrcLink(Context context) {
		return null;
	}

	@Override
	public boolean isChildExisted(Context context, String childName) {
		return isDirectory() && new File(mFile, childName).exists();
	}

	@Override
	public boolean isDirectory() {
		return mIsDirectory;
	}

	@Override
	public boolean isFile() {
		return !mIsDirectory;
	}

	@Override
	public boolean isHidden() {
		return mFile.isHidden();
	}

	@Override
	public boolean isLink() {
		return false;
	}

	@Override
	public void renameTo(String newName) throws IOException {
		// Only the last path component changes, so the entry stays in its current directory; a
		// false result from File.renameTo becomes an IOException.
		String newPath = getParentPath() + File.separator
				+ newName;
		if (!new File(getPath()).renameTo(new File(newPath))) {
			throw new IOException("Operation failed");
		}
	}

}
