/*
 * Placeholder entry built only from a path string, with no storage lookup. Its name is the text
 * after the last separator, directory status is just a trailing slash, and input is opened by
 * treating the path as a URL. Most operations are no-ops or return null, and it reports itself
 * unstable and of protocol OTHER.
 */
package com.mivavan.explorer.core.fs;

import android.content.Context;
import android.graphics.Bitmap;

import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class PhantomEntry extends PhysicalEntry {

	/**
	 * Hides PhysicalEntry's public mName. getName is overridden to return this field instead.
	 */
	private String mName;
	private String mPath;

	public PhantomEntry(String path) {
		mPath = path;
		// "/a/b.txt" gives "b.txt". "/a/dir/" gives "", because nothing follows the last
		// separator. A path with no separator also gets "".
		int index = mPath.lastIndexOf(File.separatorChar);
		if(index != -1) {
			mName = mPath.substring(index + 1);
		} else {
			mName = "";
		}
		
		// Runs last so that mPath and mName are set before this entry is handed to FILETYPE.
		mFileType = FILETYPE.getType(this);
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
	public PhantomEntry createNewDirectory(Context context, String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void delete()  {
		
	}

	@Override
	public void excute(Context context, String mimeType) {
		
	}

	@Override
	public ArrayList getActions(Context context) {
		return null;
	}


	@Override
	public ArrayList getChilds(Context context) {
		return null;
	}


	@Override
	public InputStream getInputStream() {
		InputStream inputStream = null;
		// A path that is not a valid URL, or any failure while opening, yields null instead of an
		// exception.
		try {
			URL url = new URL(mPath);
			inputStream = url.openStream();
		} catch (Exception e) {
		}
		return inputStream;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public ExplorerEntry getParent(Context context)  {
		 
		return null;
	}

	@Override
	public String getParentPath() {
		return null;
	}

	@Override
	public String getPath() {
		return mPath;
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.OTHER;
	}

	@Override
	public ExplorerEntry getSrcLink(Context context) {
		return null;
	}

	@Override
	public Bitmap getThumb(Context context)  {
		return null;
	}

	@Override
	public boolean isDirectory() {
		// Decided purely by a trailing "/", so exactly one of isDirectory and isFile is true.
		return mPath.endsWith("/");
	}

	@Override
	public boolean isFile() {
		return !mPath.endsWith("/");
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
	public void renameTo(String newName)  {

	}

	@Override
	public void send(Context context) {

	}

	@Override
	public boolean shouldShowLoading() {
		return false;
	}

}
