/*
 * Abstract model of one explorer entry (a file, directory or link) on any protocol. Subclasses
 * supply the storage-specific calls, and this class builds shared behaviour on top of them.
 * Browsing, MIME type, extension and the property list branch on isLink, isDirectory and isFile.
 * Identity is the path alone: equals and hashCode use getPath, and parceling writes the protocol
 * type, path and name. Parents are reached through getQuickParent, which caches the result of
 * getParent or a value given through setParent.
 */
package com.mivavan.explorer.core.fs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.NameValuePair.StringNameValuePair;
import com.mivavan.explorer.core.util.PathHelper;
import com.mivavan.explorer.core.util.PropertiesProvider;
import com.mivavan.explorer.core.util.PropertiesProvider.SimplePropertiesProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;

public abstract class ExplorerEntry implements Parcelable{
	/**
	 * Short date and short time in the default locale, captured at class load. PhysicalEntry uses
	 * it to format timestamps.
	 */
	public static DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	private ExplorerEntry mParent;
	public boolean canBrowse(Context context) {
		boolean result = false;
		// A link is browsable only when its target resolves and is itself browsable, so chains of
		// links are followed through the target's own canBrowse.
		if (isLink()) {
			ExplorerEntry providerEntry = getSrcLink(context);
			result = (providerEntry != null && providerEntry.canBrowse(context));
		} else {
			result = isDirectory();
		}
		return result;

	}
	public abstract boolean canRead();
	public abstract boolean canWrite();
	public abstract ExplorerEntry createNewDirectory(Context context, String name) throws IOException;

	public Playable createPlayable(Context context) {
		return null;
	}
	public abstract void delete() throws IOException ;
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
			
		// Protocol type is not compared, so entries from different protocols with the same path
		// string are equal.
		if(o != null && o instanceof ExplorerEntry) {
			return getPath().equals(((ExplorerEntry)o).getPath());
		}
		return false;
	}
	@Override
	public int hashCode() {
		// Requires a non-null path, as equals does.
		return getPath().hashCode();
	}
	public void excute (Context context) throws IOException{
		// Does nothing unless isFile is true. Otherwise the entry runs with the type from
		// getMIMEStr.
		if(isFile())excute(context, getMIMEStr());
	}
	public abstract void excute (Context context, String MIMEType) throws IOException;
	
	public abstract ArrayList getActions(Context context);
	public abstract ArrayList getChilds(Context context) throws IOException;
	public String getDisplayPath() {
		return getPath();
	}
	public String getExtension() {
		String extension = "";
		// Directories always get an empty extension, even with a dot in the name, such as
		// "my.dir".
		if(!isDirectory()){	
			String filename = getName();
			extension = PathHelper.getExtension(filename);
		}
		return extension;
		
	}
	/**
	 * return icon res id for this file
	 */
	public int getIconResId() {
		// IconMap.setInstnace must have been called first, since getInstance returns null until
		// then.
		return IconMap.getInstance().getIcon(this);
	}
	public abstract InputStream getInputStream() throws IOException;
	public abstract String getLastModifiedTime();
	public abstract long getLastModifiedTimeL();
	
	/**
	 * fixed MIME types for links and directories, otherwise the type guessed from the file name
	 * 
	 */
	public String getMIMEStr() {
		// Link is tested before directory, so a link to a directory gets the link type.
		if (isLink()) {
			return "vnd.android.cursor.dir" + "/" + "vnd.mivavan.link";
		}
		if (isDirectory()) {
			return "vnd.android.cursor.dir" + "/" + "vnd.mivavan.directory";
		} else {
			return MiscUtils.getMimeType(getName());
		}
	}
	public abstract String getName();
	public String getNameWithoutExtension() {
		String nameWithoutExtension;
		if(isDirectory()){
			nameWithoutExtension = getName();
		} else {
			nameWithoutExtension = getName();
			// The cut is at the last dot: "archive.tar.gz" gives "archive.tar". ".bashrc" gives ""
			// because the dot is at index 0. A name with no dot is returned whole.
			int index = nameWithoutExtension.lastIndexOf('.');
			if(index != -1) {
				nameWithoutExtension = nameWithoutExtension.substring(0, index);
			}
		}
		return nameWithoutExtension;
	}

	public abstract ExplorerEntry getParent(Context context) throws IOException;
	public abstract String getParentPath();
	public ArrayList getParents(Context context) throws IOException {
		ExplorerEntry entry = this;
		ArrayList parents = new ArrayList();
		// The list always holds at least this entry. For a parent chain C to B to A to null, it is
		// built as C, B, A and reversed to A, B, C, so the topmost ancestor comes first and this
		// entry last.
		do {
			parents.add(entry);
			entry = entry.getQuickParent(context);
		} while (entry != null);

		Collections.reverse(parents);
		return parents;
	}
	public abstract String getPath();
	public abstract String getPermission();
	public PropertiesProvider getPropertiesProvider(Context context) {
		ArrayList values = new ArrayList();
		// A path equal to File.separator is labelled "Root" instead of its empty or bare name.
		if(getPath().equals(File.separator)) {
			values.add(new StringNameValuePair(context.getString(R.string.file_name), "Root"));
		} else {
			values.add(new StringNameValuePair(context.getString(R.string.file_name), getName()));
		}
		
		// Links show their target path, and only when getSrcLink returns non-null. Extension and
		// size are listed only for non-link files.
		if(isLink()) {
			ExplorerEntry srcEntry = getSrcLink(context);
			if(srcEntry != null) {
				values.add(new StringNameValuePair(context.getString(R.string.link_target), srcEntry.getPath()));
			}
		} else if(isFile()) {
			values.add(new StringNameValuePair(context.getString(R.string.extension), getExtension()));
			values.add(new StringNameValuePair(context.getString(R.string.size), android.text.format.Formatter.formatFileSize(context,getSize())));
		}
		values.add(new StringNameValuePair(context.getString(R.string.permission), getPermission()));
		values.add(new StringNameValuePair(context.getString(R.string.last_modified_time), getLastModifiedTime()));
		return new SimplePropertiesProvider(this, values);
	}
	
	
	public abstract ProtocolType getProtocolType();
	public ArrayList getQuickActions(Context context) {
		return new ArrayList();
	}
	public ExplorerEntry getQuickParent(Context context) throws IOException {
		// Only a non-null parent is cached, so for a topmost entry getParent runs again on every
		// call.
		if (mParent == null) {
			mParent = getParent(context);
		}
		return mParent;
	}

	public String getSecondaryInfo(Context context) {
		// Formatted size for files, and an empty string for anything else.
		return isFile() ? android.text.format.Formatter.formatFileSize(context,
				getSize()) : "";
	}
	public abstract long getSize();
	public abstract ExplorerEntry getSrcLink(Context context);
	public abstract Bitmap getThumb(Context context) throws IOException;
	public abstract FILETYPE getType();
	
	public boolean isChildExisted(Context context, String  name) {
		return false;
	}
	public abstract boolean isDirectory();
	public abstract boolean isFile();
	public abstract boolean isHidden();
	
	public abstract boolean isLink();
	public abstract boolean isStable();
	public abstract boolean isThumbable();
	public abstract void renameTo(String newName) throws IOException;
	public abstract void send(Context context);
	public void setParent(ExplorerEntry mParent) {
		this.mParent = mParent;
	}
	public boolean shouldPerformSort() {
		return true;
	}
	public abstract boolean shouldShowLoading();
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written in order: protocol type as int, then path, then name. A reader must consume the
		// fields in this same order.
		dest.writeInt(getProtocolType().getType());
		dest.writeString(getPath());
		dest.writeString(getName());
	}
	public static Parcelable.Creator CREATOR;
}
