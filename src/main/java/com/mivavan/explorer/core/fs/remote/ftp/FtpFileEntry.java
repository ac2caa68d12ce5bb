/*
 * Represents one file, directory or link on an FTP or FTPS server as an explorer entry identified
 * by its full URL. An entry is built either from a listing record, when a directory's children are
 * read, or from a URL, which asks FtpConnection for a record. parse then fills in the type, flags,
 * size, time and a rebuilt path from that record. Reading, creating, deleting and renaming pass
 * the entry's URL to the shared FtpConnection.
 */
package com.mivavan.explorer.core.fs.remote.ftp;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.remote.RemoteEntry;

import java.io.IOException;
import java.net.URL;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;

public class FtpFileEntry extends RemoteEntry {

	/**
	 * Link target as the listing gives it; getSrcLink resolves it against this entry's URL.
	 */
	private String mLinkSource;

	/**
	 * These defaults stay only on an entry whose record was not found; parse overwrites both.
	 */
	protected boolean mCanWrite = false;
	protected boolean mCanRead = true;

	protected ProtocolType mProtocol;

	/**
	 * The record's path is set first, but parse replaces it with one rebuilt from the parent and
	 * the name.
	 */
	public FtpFileEntry(FTPCacheInformation information, String parent)
			throws MalformedURLException {
		mPath = information.getPath();
		mProtocol = ProtocolType.createProtocol(information.getPath());
		mParent = parent;
		parse(information);
	}

	public FtpFileEntry(String parent) throws IOException {
		this(parent, false);
	}

	/**
	 * needVerify first fetches or creates the cached connection, so a login failure shows up
	 * before the lookup. Reason codes 1 and 2 leave an INDEFINITY entry that holds only its path;
	 * other ExplorerExceptions are rethrown with code 3, and anything else becomes an IOException.
	 */
	public FtpFileEntry(String filePath, boolean needVerify) throws IOException {
		mPath = filePath;
		mProtocol = ProtocolType.createProtocol(filePath);
		
		try {
			if (needVerify == true) {
				FtpConnection.getInstance().createFtpConnection(filePath, false);
			}
			FTPCacheInformation information = FtpConnection.getInstance()
					.getFileInformation(filePath);

			mParent = information.getParent();
			parse(information);
		} catch (ExplorerException e) {
			e.printStackTrace();
			switch (e.getReasonCode()) {
			case 1:
			case 2:
				mBasicType = FILETYPE.INDEFINITY;
				break;
			default:
				throw new ExplorerException(e.getMessage(), 3);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}

	}

	/**
	 * The type comes from the first letter of permissionToString, and '?' falls back to FILE. Read
	 * and write come from user flags only; for example "dr-x" gives a readable directory that
	 * cannot be written.
	 */
	private void parse(FTPCacheInformation fileInformation)
			throws MalformedURLException {
		FTPFile ftpFile = fileInformation.getFile();

		mPermission = permissionToString(ftpFile, 0);

		switch (mPermission.charAt(0)) {
		case '-':
			mBasicType = FILETYPE.FILE;
			break;
		case 'd':
			mBasicType = FILETYPE.DIRECTORY;
			break;
		case 'l':
			mBasicType = FILETYPE.LINK;
			break;
		default:					
			mBasicType = FILETYPE.FILE;
			break;
		}

		mCanRead = mPermission.contains("r");
		mCanWrite = mPermission.contains("w");
		mSize = ftpFile.getSize();
		mName = ftpFile.getName();
		mIsHidden = ftpFile.getName().startsWith(".");		
		mLinkSource = ftpFile.getLink();
		mModifiedTimeL = ftpFile.getTimestamp().getTimeInMillis();

		// Directories take '/' as the trailing separator and everything else takes none, so a
		// directory's path can be extended by a child's name.
		switch (mBasicType) {
		case DIRECTORY:
			mPath = FtpUtil.getPath(mParent, mName, "/");
			break;
		default:
			mPath = FtpUtil.getPath(mParent, mName, "");
		}
		// A root's name is its host alone; its path keeps the login and port.
		URL url = new URL(mPath);
		if (FtpUtil.isRoot(url))
			mName = url.getHost();

		mFileType = FILETYPE.getType(this);

	}

	/**
	 * Builds a short permission string: type, then read, write and execute flags.
	 * 
	 * @param file
	 * @param userAccess
	 *            access group index (0 for the user)
	 * @return the permission string
	 */
	private String permissionToString(FTPFile file, int userAccess) {
		// Example: a regular file with user read and write but no execute gives "-rw-".
		StringBuilder builder = new StringBuilder();
		if (file.isDirectory())
			builder.append('d');
		else if (file.isSymbolicLink())
			builder.append('l');
		else if (file.isFile())
			builder.append('-');
		else
			builder.append('?');

		if (file.hasPermission(userAccess,
				0))
			builder.append('r');
		else
			builder.append('-');

		if (file.hasPermission(userAccess,
				1))
			builder.append('w');
		else
			builder.append('-');

		if (file.hasPermission(userAccess,
				2)) {
			builder.append('x');

		} else
			builder.append('-');

		return builder.toString();
	}

	@Override
	public boolean canRead() {
		return mCanRead;
	}

	@Override
	public boolean canWrite() {
		return mCanWrite;
	}

	/**
	 * The directory is made on a private client, then checked by building a new entry, which looks
	 * it up on the server again.
	 */
	@Override
	public ExplorerEntry createNewDirectory(Context context, String name)
			throws IOException {
		if (!isDirectory())
			throw new IOException("Current file is not directory");

		String path = FtpUtil.getPath(getPath(), name, "");
		if (FtpConnection.getInstance().mkdir(path)) {
			return new FtpFileEntry(path);
		}
		throw new IOException("can't create directory.");
	}

	/**
	 * The caller must close the returned stream to finish the upload.
	 */
	OutputStream createNewFile(String name) throws IOException {
		if (!isDirectory())
			throw new IOException("Current file is not directory");
		// The name goes after the directory path and before the connection's query.
		return FtpConnection.getInstance().getOutputStream(FtpUtil.getPath(getPath(), name, ""));
	}

	/**
	 * Directories are deleted recursively; any refused step ends in an IOException.
	 */
	@Override
	public void delete() throws IOException {
		if (!FtpConnection.getInstance().deleteRemote(getPath())) {
			throw new IOException("can't delete.");
		}

	}

	/**
	 * Unreadable entries and non-directories yield an empty list. An IOException while building
	 * children is swallowed, leaving the entries made so far.
	 */
	@Override
	public ArrayList getChilds(Context c) {
		ArrayList entries = new ArrayList();
		try {
			if (canRead() && isDirectory()) {
				FTPCacheInformation[] infos = FtpConnection.getInstance()
						.getFileInformations(getPath());
				if (infos != null && infos.length > 0) {

					for (FTPCacheInformation info : infos) {
						FtpFileEntry entry = new FtpFileEntry(info, getPath());
						entries.add(entry);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return entries;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// A null stream means the server refused the download, so it becomes an IOException;
		// callers must close the stream to end the transfer.
		InputStream is = FtpConnection.getInstance().getInputStream(getPath(), 0);
		if (is == null) {
			throw new IOException();
		} else {
			return is;
		}
	}

	@Override
	public ExplorerEntry getParent(Context c) throws IOException {

		// The parent URL carries "&isProfile=true", a marker that getFileInformation strips from
		// the parents it records.
		String parent = getParentPath() + "&isProfile=true";

		// The server's root has no parent: its parent path is the bare scheme and query.
		if (TextUtils.isEmpty(parent) || parent.equals(getProtocolType().getScheme()) || FtpUtil.isRoot(new URL(getPath())))
			return null;

		return new FtpFileEntry(parent);
	}

	@Override
	public ProtocolType getProtocolType() {
		return mProtocol;
	}

	@Override
	public ExplorerEntry getSrcLink(Context c) {
		try {
			if (isLink()) {
				if (mLinkSource != null) {
					// The listing gives the target as a server path, so it is resolved against this
					// entry's URL, keeping its scheme, login and query.
					URL url = new URL(getPath());
					return new FtpFileEntry(url.getProtocol() + "://" + url.getAuthority()
							+ new URL(url, mLinkSource).getPath() + "?" + url.getQuery());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean isLink() {
		return mBasicType == FILETYPE.LINK;
	}

	/**
	 * The new name is resolved inside the same directory by FtpConnection.rename; a refusal
	 * becomes an IOException.
	 */
	@Override
	public void renameTo(String newName) throws IOException {
		if (!FtpConnection.getInstance().rename(getPath(), newName)) {			
			throw new IOException("can't rename.");
		}
	}

}
