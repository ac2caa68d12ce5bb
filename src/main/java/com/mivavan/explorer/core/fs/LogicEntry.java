/*
 * Base for entries that exist only inside the app rather than on a storage backend. They keep the
 * Context they were built with and report readable but not writable. They have zero size, no
 * stream, no thumbnail and no timestamps, and use the MIVAVAN protocol. Delete, create directory,
 * execute, rename and send all throw UnsupportedOperationException, so subclasses must override
 * any of these they support. Directory and file status derive from getType, which subclasses still
 * supply.
 */
package com.mivavan.explorer.core.fs;

import android.content.Context;
import android.graphics.Bitmap;

import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;

import java.io.IOException;
import java.io.InputStream;

public abstract class LogicEntry extends ExplorerEntry {
	private Context mContext;
	protected LogicEntry(Context context) {
		mContext = context;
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
	public void delete() throws IOException {
		// Unchecked, so a caller catching only IOException from these methods will not catch it.
		throw new UnsupportedOperationException();
	}
	@Override
	public ExplorerEntry createNewDirectory(Context context, String name) throws IOException {
		throw new UnsupportedOperationException();
	}
	@Override
	public void excute(Context context, String MIMEType) throws IOException {
		throw new UnsupportedOperationException();
	}

	protected Context getContext() {
		return mContext;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return null;
	}

	@Override
	public String getLastModifiedTime() {
		return "";
	}

	@Override
	public long getLastModifiedTimeL() {
		// -1 marks "no time", the same unset value PhysicalEntry uses.
		return -1;
	}

	@Override
	public String getPermission() {
		// Null, so the base property list shows a permission row with a null value.
		return null;
	}
	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.MIVAVAN;
	}
	@Override
	public long getSize() {
		return 0;
	}

	@Override
	public Bitmap getThumb(Context context) throws IOException {
		return null;
	}
	@Override
	public boolean isDirectory() {
		// A type that is neither DIRECTORY nor FILE makes both isDirectory and isFile false.
		return getType() == FILETYPE.DIRECTORY;
	}
	@Override
	public boolean isFile() {
		return getType() == FILETYPE.FILE;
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
		return true;
	}
	@Override
	public boolean isThumbable() {
		return false;
	}
	@Override
	public void renameTo(String newName) throws IOException {
		throw new UnsupportedOperationException();
	}
	@Override
	public void send(Context context) {
		throw new UnsupportedOperationException();

	}
	@Override
	public boolean shouldShowLoading() {
		return false;
	}

}
