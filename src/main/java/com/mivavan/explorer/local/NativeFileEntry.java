/*
 * Wraps one native file-info record (FileInfor) as an explorer entry, parsed either from a path or
 * from one directory-listing line under a parent. Getters read the parsed record, while
 * readability checks use java.io.File. Listing, deleting, renaming and creating go through
 * FileSysModifier. When the entry cannot be read, listing and streaming continue only if su is
 * available, and streaming then works on a copy in the cache. Archive entries are listed by a
 * decompressor instead of the filesystem.
 */
package com.mivavan.explorer.local;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.explorer.local.decompresser.DecompressorFactory;
import com.mivavan.explorer.local.decompresser.IDecompressor;
import com.mivavan.explorer.local.root.FileSysModifier;
import com.mivavan.explorer.local.root.LinuxPartition;
import com.mivavan.explorer.local.root.PartitionManager;
import com.mivavan.explorer.local.root.ShellInterface;
import com.mivavan.explorer.local.util.LocalServiceUtils;
import com.mivavan.explorercore.CoreApplication;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.NameValuePair;
import com.mivavan.explorercore.util.PropertiesProvider;
import com.mivavan.jni.android.ls.FileInfor;
import com.mivavan.remote.RemoteServiceException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class NativeFileEntry extends LocalEntryImpl {

	private boolean mExist = true;
	private FileInfor mFile;

	/**
	 * A missing path is parsed from a File object and typed INDEFINITY without the archive check.
	 * An existing path is parsed from its string. Any Throwable from parsing is rethrown as an
	 * IOException that keeps only the message.
	 */
	public NativeFileEntry(String path) throws IOException {
		mExist = new File(path).exists();
		if (!mExist) {
			mFile = new FileInfor();
			mFile.parseInfo(new File(path));
			mFileType = FileType.INDEFINITY;
			return;
		}
		try {
			mFile = new FileInfor();
			mFile.parseInfo(path);
		} catch (Throwable e) {
			throw new IOException(e.getMessage());
		}
		if (DecompressorFactory.canDecompressed(this)) {
			// flag the entry as browsable archive
			setMetaInfo(getExtraMetaInfo() | 8);
		}
		mFileType = FileType.getType(this);
	}

	/**
	 * Builds a child from one line of FileSysModifier.listFile output for directory parent, as
	 * getChilds does. mExist keeps its default of true.
	 */
	private NativeFileEntry(String parent, String infor) throws IOException {
		try {
			mFile = new FileInfor();
			mFile.parseInfo(parent, infor);
		} catch (Throwable e) {
			throw new IOException(e.getMessage());
		}
		if (DecompressorFactory.canDecompressed(this)) {
			// flag the entry as browsable archive
			setMetaInfo(getExtraMetaInfo() | 8);
		}
		mFileType = FileType.getType(this);
	}

	@Override
	public String getName() {
		// An empty parsed name is shown as the separator, so it displays as "/".
		return TextUtils.isEmpty(mFile.mName) ? File.separator : mFile.mName;
	}

	@Override
	public String getPath() {
		return mFile.mPath;
	}

	@Override
	public String getParentPath() {
		return mFile.getParent();
	}

	@Override
	public ExplorerEntry getParent() throws IOException {
		// Each call re-reads the parent from disk into a new entry. It returns null when there is
		// no parent path.
		return TextUtils.isEmpty(getParentPath()) ? null : new NativeFileEntry(
				getParentPath());
	}

	@Override
	public String getLastModifiedTime() {
		// The formatted string is cached in mModifiedTime on the first call, so later calls return
		// the same text.
		if (TextUtils.isEmpty(mModifiedTime)) {
			mModifiedTime = ExplorerEntry.DATE_FORMAT.format(new Date(mFile.mModifiedTimeL));
		}
		return mModifiedTime;
	}

	@Override
	public long getLastModifiedTimeL() {
		return mFile.mModifiedTimeL;
	}

	@Override
	public String getPermission() {
		return mFile.mPermission;
	}

	@Override
	public long getSize() {
		return mFile.mSize;
	}

	@Override
	public File getFile() {
		// A new File is built on each call, so canRead and canWrite check the running process's
		// access rather than the parsed permission string.
		return new File(getPath());
	}

	@Override
	public boolean canRead() {
		return getFile().canRead();
	}

	@Override
	public boolean canWrite() {
		return getFile().canWrite();
	}

	@Override
	public boolean isLink() {
		return mFile.isLink();
	}

	@Override
	public boolean isFile() {
		return mFile.isFile();
	}

	@Override
	public boolean isDirectory() {
		return mFile.isDirectory();
	}

	@Override
	public boolean isHidden() {
		return mFile.isHidden();
	}

	@Override
	public ExplorerEntry getSrcLink() {
		String srcLink = mFile.mSrcLink;
		NativeFileEntry linkEntry = null;
		if (!TextUtils.isEmpty(srcLink)) {
			// A relative link target is resolved against this link's parent directory, e.g. link
			// /a/b with target "c" becomes /a/c.
			if (!srcLink.startsWith("/")) {
				srcLink = getParentPath() + "/" + srcLink;
			}
			// Any failure building the target gives null, the same as having no target.
			try {
				linkEntry = new NativeFileEntry(srcLink);
			} catch (Throwable e) {
			}
		}
		return linkEntry;
	}

	@Override
	public PropertiesProvider getPropertiesProvider(Context context) {
		PropertiesProvider provider = super.getPropertiesProvider(context);
		// The partition is looked up by this entry's path, and its permission's toString is shown
		// as the partition status.
		LinuxPartition.LinuxPermission permission = PartitionManager.getInstance()
				.getPartition(getPath()).getPermission();
		provider.addProperties(new NameValuePair.StringNameValuePair(context
				.getString(R.string.partition_status), permission.toString()));
		provider.addProperties(new NameValuePair.StringNameValuePair(context
				.getString(R.string.owner), mFile.mOwner));
		provider.addProperties(new NameValuePair.StringNameValuePair(context
				.getString(R.string.group), mFile.mGroup));
		return provider;

	}

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		// An unreadable entry proceeds only when su is available; otherwise it throws
		// RemoteServiceException(7).
		if (!canRead()) {
			// check root access
			if (!ShellInterface.isSuAvailable())
				throw new RemoteServiceException(7);
		}
		// Archives are listed by their decompressor. If none is found, it throws code 8.
		if (isCompressed()) {
			IDecompressor decompressor = DecompressorFactory
					.getDecompressor(this);
			if (decompressor != null)
				return decompressor.getChild(this);
			else
				throw new RemoteServiceException(8);
		}

		ArrayList<ExplorerEntry> mEntries = new ArrayList<ExplorerEntry>();
		String parent = getPath();
		String[] infors = FileSysModifier.listFile(parent);
		// A null listing gives an empty list.
		if (infors != null) {

			for (String infor : infors) {
				// Only ls-style lines for regular files ('-'), directories ('d') and symlinks
				// ('l') are parsed; every other line is skipped.
				if (!(infor.startsWith("-") || infor.startsWith("d") || infor
						.startsWith("l")))
					continue;

				ExplorerEntry fileEntry = null;
				// A line that fails to parse is printed and dropped, so one bad line does not
				// abort the whole listing.
				try {
					fileEntry = new NativeFileEntry(parent, infor);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (fileEntry != null)
					mEntries.add(fileEntry);
			}
		}
		return mEntries;
	}

	@Override
	public void delete() throws IOException {
		FileSysModifier.remove(getPath());
	}

	@Override
	public void renameTo(String name) throws IOException {
		// The new name is joined to the parent path, so the entry stays in the same directory.
		// This object still describes the old path.
		FileSysModifier.rename(getPath(), getParentPath() + File.separator
				+ name);
	}

	@Override
	public void createNewFile(String name) throws IOException {
		FileSysModifier.makeFile(getPath() + File.separator + name);
	}

	@Override
	public void createNewDirectory(String name) throws IOException {
		FileSysModifier.makeDir(getPath() + File.separator + name);
	}

	@Override
	public void mkdirs() throws IOException {
		// Creates the directory at this entry's own path, unlike createNewDirectory, which creates
		// a child.
		FileSysModifier.makeDir(getPath());
	}

	@Override
	public boolean isPhysicallyExist() {
		// Only the public constructor can set this to false; entries built from a listing report
		// true.
		return mExist;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// A readable file is streamed directly. Otherwise, with su, it is copied to a new cache
		// path with the same extension, and the copy is streamed.
		if (canRead())
			return new FileInputStream(getPath());
		else {
			if (!ShellInterface.isSuAvailable())
				throw new RemoteServiceException(7);
			String newFilePath = LocalServiceUtils.createNewCacheFilePath()
					+ "." + getExtension();
			FileSysModifier.copy(getPath(), newFilePath);
			return new FileInputStream(newFilePath);
		}
	}

	@Override
	public ActionSet getActions(Context context) {
		ActionSet set = super.getActions(context);
		// Remount and change-mode are offered only in native mode and for paths outside every
		// non-root storage. Remount is also withheld for "/".
		if (!CoreApplication.isNativeMode(context))
			return set;
		if (StorageInfo.isMountable(getPath())) {
			if (!getPath().equals(File.separator))
				set.add(R.string.remount, R.drawable.ico_remount,
						R.id.action_remount);
			set.add(R.string.change_mode, R.drawable.ico_lock,
					R.id.action_changemode);
		}
		return set;
	}
}
