/*
 * Base for entries reached over a network: subclasses fill mPath, mParent, mBasicType and
 * mIsHidden, and this class derives the type checks, action lists and properties sheet from them.
 * Operations that need a protocol, such as excute, send and getInputStream, throw until a subclass
 * overrides them, while thumbnails and link sources are simply absent. getDisplayPath and
 * getPropertiesProvider go through getPath, getParentPath and getName, so a subclass that
 * overrides getPath changes what they show.
 */
package com.mivavan.explorer.core.fs.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.PhysicalEntry;
import com.mivavan.explorer.core.util.NameValuePair;
import com.mivavan.explorer.core.util.NameValuePair.StringNameValuePair;
import com.mivavan.explorer.core.util.PathHelper;
import com.mivavan.explorer.core.util.PropertiesProvider;
import com.mivavan.explorer.core.util.PropertiesProvider.SimplePropertiesProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class RemoteEntry extends PhysicalEntry {
	protected String mPath = "";
	protected String mParent = "";
	/**
	 * INDEFINITY is neither directory nor file, so isDirectory and isFile both return false until
	 * a subclass sets a real type.
	 */
	protected FILETYPE mBasicType = FILETYPE.INDEFINITY;
	protected boolean mIsHidden = false;

	@Override
	public ArrayList getActions(Context context) {
		ArrayList actions = new ArrayList();
		// Directories offer CREATE_DIRECTORY, and files offer ADD_TO_PLAYLIST only when getType()
		// is SOUND. An entry that is not a directory gets the file actions even while its type is
		// INDEFINITY; an entry that reports itself as a link gets an empty list.
		if (isDirectory()) {
			actions.add(ACTION.DELETE);
			actions.add(ACTION.CREATE_DIRECTORY);
			actions.add(ACTION.RENAME);
			actions.add(ACTION.PROPERTIES);
		} else if (!isLink()) {
			actions.add(ACTION.DELETE);
			switch (getType()) {
			case SOUND:
				actions.add(ACTION.ADD_TO_PLAYLIST);
				break;
			}
			actions.add(ACTION.RENAME);
			actions.add(ACTION.PROPERTIES);
		}
		return actions;
	}

	@Override
	public void excute(Context context, String type) {
		throw new UnsupportedOperationException("Should be implemented in per protocol entry");
	}
		
	@Override
	public final String getParentPath() {
		return mParent;
	}
	
	@Override
	public String getPath() {
		return mPath;
	}
	
	@Override
	public String getDisplayPath() {
		return PathHelper.getDisplayPath(getPath());
	}
		
	@Override
	public final boolean isDirectory() {
		return mBasicType == FILETYPE.DIRECTORY;
	}
	
	@Override
	public final boolean isFile() {
		return mBasicType == FILETYPE.FILE;
	}
	
	@Override
	public final boolean isHidden() {
		return mIsHidden;
	}		
	
	@Override
	public boolean isLink() {
		return false;
	}
	
	@Override
	public boolean shouldShowLoading() {
		return true;
	}
	
	@Override
	public ArrayList getQuickActions(Context context) {
		// Directories and files get the same three quick actions.
		ArrayList array = new ArrayList();
		array.add(ACTION.COPY);
		array.add(ACTION.CUT);
		array.add(ACTION.DELETE);
		return array;
	}
	
	@Override
	public boolean isStable() {
		return true;
	}

	@Override
	public ExplorerEntry getSrcLink(Context context) {		
		return null;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		throw new RuntimeException("Concrete remote entry should overwrite this method");
	}

	@Override
	public void send(Context context) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isThumbable() {		
		return false;
	}

	@Override
	public Bitmap getThumb(Context context) throws IOException {		
		return null;
	}

	@Override
	public PropertiesProvider getPropertiesProvider(Context context) {
		// Rows go in a fixed order: name, location, then link target or extension and size for
		// files, then last-modified time; an empty location, extension or time shows the N/A
		// string.
		ArrayList list = new ArrayList();
		NameValuePair.StringNameValuePair nameValuePair = new NameValuePair.StringNameValuePair(
				context.getString(R.string.file_name), getName());
		list.add(nameValuePair);
		
		//Location
		String parent = PathHelper.getDisplayPath(getParentPath());
		if (TextUtils.isEmpty(parent)) {
			parent = context.getString(R.string.na);
		}
		nameValuePair = new NameValuePair.StringNameValuePair(context
				.getString(R.string.location), parent);
		list.add(nameValuePair);
		
		// Directories take neither branch, so their sheet has only name, location and modified
		// time.
		if (isLink()) {
			//Link target
			nameValuePair = new NameValuePair.StringNameValuePair(context
					.getString(R.string.link_target), getSrcLink(context).getDisplayPath());
			list.add(nameValuePair);
		} else if (isFile()) {			
			
			String ext = getExtension();
			if (TextUtils.isEmpty(ext)) {
				ext = context.getString(R.string.na);
				nameValuePair = new NameValuePair.StringNameValuePair(context
						.getString(R.string.extension), ext);
			} else {
				nameValuePair = new NameValuePair.StringNameValuePair(context
						.getString(R.string.extension), ext);
			}			
			list.add(nameValuePair);
			
			//Size
			nameValuePair = new NameValuePair.StringNameValuePair(context
					.getString(R.string.size), Formatter.formatFileSize(context, getSize()));
			list.add(nameValuePair);
		}
		
		String lastModifiedTime = getLastModifiedTime();
		if (TextUtils.isEmpty(lastModifiedTime)) {
			lastModifiedTime = context.getString(R.string.na);
			nameValuePair = new NameValuePair.StringNameValuePair(context
					.getString(R.string.last_modified_time), lastModifiedTime);
		} else {
			nameValuePair = new NameValuePair.StringNameValuePair(context
					.getString(R.string.last_modified_time), lastModifiedTime);
		}
		list.add(nameValuePair);
		
		return new PropertiesProvider.SimplePropertiesProvider(this, list);
	}
}
