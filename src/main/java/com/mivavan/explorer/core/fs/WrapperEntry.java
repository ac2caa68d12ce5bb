/*
 * Entry that decorates another entry. Each operation it overrides is passed straight to the
 * wrapped mEntry, so subclasses override only what they change. Because LogicEntry's unsupported
 * defaults are all overridden here, mutating calls reach the wrapped entry instead of throwing.
 * Wrapping a wrapper takes its inner entry. The constructor rejects a null source with
 * IOException. equals and hashCode come from ExplorerEntry and use the forwarded getPath, so a
 * wrapper equals the entry it wraps.
 */
package com.mivavan.explorer.core.fs;

import android.content.Context;
import android.graphics.Bitmap;

import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.PropertiesProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public abstract class WrapperEntry extends LogicEntry {

	protected ExplorerEntry mEntry;

	protected WrapperEntry(Context context, ExplorerEntry entry) throws IOException {
		super(context);
		// Taking the inner entry keeps mEntry one level deep instead of nesting wrappers.
		if (entry instanceof WrapperEntry) {
			mEntry = ((WrapperEntry) entry).mEntry;
		} else {
			mEntry = entry;
		}
		
		// Runs after unwrapping, so it catches both a null argument and a wrapper whose inner
		// entry is null.
		if(mEntry == null) {
			throw new IOException("Wrapper source entry cannot be null");
		}
	}

	@Override
	public boolean canBrowse(Context context) {
		return mEntry.canBrowse(context);
	}

	@Override
	public boolean canRead() {
		return mEntry.canRead();
	}

	@Override
	public boolean canWrite() {
		return mEntry.canWrite();
	}

	@Override
	public ExplorerEntry createNewDirectory(Context context, String name) throws IOException {

		return mEntry.createNewDirectory(context, name);
	}

	@Override
	public Playable createPlayable(Context context) {
		return mEntry.createPlayable(context);
	}

	@Override
	public void delete() throws IOException {
		mEntry.delete();
	}

	@Override
	public void excute(Context context) throws IOException {
		mEntry.excute(context);
	}

	@Override
	public void excute(Context context, String mimeType) throws IOException {

		mEntry.excute(context, mimeType);
	}

	@Override
	public ArrayList getActions(Context context) {
		return mEntry.getActions(context);
	}

	@Override
	public ArrayList getChilds(Context context) throws IOException {
		return mEntry.getChilds(context);
	}

	@Override
	public String getDisplayPath() {
		return mEntry.getDisplayPath();
	}

	/**
	 * Returns the inner entry, never this wrapper.
	 */
	public ExplorerEntry getEntry() {
		return mEntry;
	}

	@Override
	public String getExtension() {
		return mEntry.getExtension();
	}

	@Override
	public int getIconResId() {
		return mEntry.getIconResId();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return mEntry.getInputStream();
	}

	@Override
	public String getLastModifiedTime() {
		return mEntry.getLastModifiedTime();
	}

	@Override
	public long getLastModifiedTimeL() {
		return mEntry.getLastModifiedTimeL();
	}

	@Override
	public String getMIMEStr() {
		return mEntry.getMIMEStr();
	}

	@Override
	public String getName() {
		return mEntry.getName();
	}

	@Override
	public String getNameWithoutExtension() {
		return mEntry.getNameWithoutExtension();
	}

	@Override
	public ExplorerEntry getParent(Context context) throws IOException {
		return mEntry.getParent(context);
	}

	@Override
	public String getParentPath() {
		return mEntry.getParentPath();
	}

	@Override
	public ArrayList getParents(Context context) throws IOException {
		return mEntry.getParents(context);
	}

	@Override
	public String getPath() {
		return mEntry.getPath();
	}

	@Override
	public String getPermission() {
		return mEntry.getPermission();
	}

	@Override
	public PropertiesProvider getPropertiesProvider(Context context) {
		return mEntry.getPropertiesProvider(context);
	}

	@Override
	public ProtocolType getProtocolType() {
		return mEntry.getProtocolType();
	}

	@Override
	public long getSize() {
		return mEntry.getSize();
	}

	@Override
	public ExplorerEntry getSrcLink(Context context) {
		return mEntry.getSrcLink(context);
	}

	@Override
	public Bitmap getThumb(Context context) throws IOException {
		return mEntry.getThumb(context);
	}

	@Override
	public FILETYPE getType() {
		// Forwarded, so this wrapper reports the wrapped entry's type rather than a type of its
		// own.
		return mEntry.getType();
	}

	@Override
	public boolean isDirectory() {
		return mEntry.isDirectory();
	}

	@Override
	public boolean isFile() {
		return mEntry.isFile();
	}

	@Override
	public boolean isHidden() {
		return mEntry.isHidden();
	}
	@Override
	public boolean isLink() {
		return mEntry.isLink();
	}
	@Override
	public boolean isStable() {
		return mEntry.isStable();
	}
	@Override
	public boolean isThumbable() {
		return mEntry.isThumbable();
	}
	@Override
	public void renameTo(String newName) throws IOException {
		mEntry.renameTo(newName);
	}
	@Override
	public void send(Context context) {
		mEntry.send(context);
	}
	@Override
	public boolean shouldPerformSort() {
		return mEntry.shouldPerformSort();
	}
	@Override
	public boolean shouldShowLoading() {
		return mEntry.shouldShowLoading();
	}


}
