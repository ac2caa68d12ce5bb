/*
 * Keeps a browser-like navigation history of explorer entries with a cursor, plus a stored
 * position value per entry. goTo records a new entry, dropping forward history and capping the
 * list at ten. moveHistoryBack and moveHistoryNext only move the cursor, and backToParent resolves
 * a parent entry and hands it to goTo. The cursor is -1 while the history is empty.
 */
package com.mivavan.filemanager.android.engine;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.CloudRootEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.ExplorerRootEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.NetworkRootDirectory;
import com.mivavan.filemanager.android.engine.filesystem.special.WindowsMediaRootEntry;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.remote.profile.ProtocolType;

import java.util.ArrayList;
import java.util.HashMap;

public class Explorer {

	private static final int HISTORY_SIZE = 10;
	private ArrayList<ExplorerEntry> mHistoryList = new ArrayList<ExplorerEntry>();
	private HashMap<ExplorerEntry, HistoryCachedInfo> mHistoryCachedInfo = new HashMap<ExplorerEntry, Explorer.HistoryCachedInfo>();
	/**
	 * Index into mHistoryList of the entry being shown, which stays -1 until the first goTo.
	 */
	private int mHistoryCurrentPos = -1;

	public ExplorerEntry getCurrentFile(){
		ExplorerEntry result = null;
		try {
			 // With the cursor at -1 this lookup throws, and the method returns null instead.
			 result = mHistoryList.get(mHistoryCurrentPos);
		} catch (IndexOutOfBoundsException e) {
			result = null;
		}
		return result;
	}
	
	public int getCurrentPosition() {
		// Must be called only after a goTo, because with the cursor at -1 this lookup throws
		// IndexOutOfBoundsException. An entry with no stored position yields 0.
		ExplorerEntry current = mHistoryList.get(mHistoryCurrentPos);
		HistoryCachedInfo info = mHistoryCachedInfo.get(current);
		return info != null ? info.mPosition : 0;
	}

	public void setCurrentPosition(int position) {
		ExplorerEntry current = mHistoryList.get(mHistoryCurrentPos);
		HistoryCachedInfo info = mHistoryCachedInfo.get(current);
		// Info objects are created on first use and stay in the map after their entry leaves the
		// history list, so returning to an equal entry restores its old position.
		if (info == null) {
			info = new HistoryCachedInfo();
			mHistoryCachedInfo.put(current, info);
		}
		info.mPosition = position;
	}
	
	public ArrayList<ExplorerEntry> getHistory() {
		// Returns the live list, so any change the caller makes alters the navigation state
		// directly.
		return mHistoryList;
	}
	
	public boolean moveHistoryNext() {
		boolean result = false;
		if (canGoNext()) {
			mHistoryCurrentPos++;
			result = true;
		}
		return result;
	}

	public boolean canGoNext() {
		return mHistoryCurrentPos < mHistoryList.size() - 1;
	}

	public boolean moveHistoryBack() {
		boolean result = false;
		if (canGoBack()) {
			mHistoryCurrentPos--;
			result = true;
		}
		return result;
	}

	public boolean canGoBack() {
		return mHistoryCurrentPos > 0;
	}
	
	public boolean backToParent(Context context) {
		ExplorerEntry currentEntry = getCurrentFile();
		if (currentEntry instanceof ExplorerRootEntry) {
			return false;
		}

		ExplorerEntry parent = null;

		try {
			parent = currentEntry.getParent();
		} catch (Exception e) {
			DialogUtil.showToast(context, e.getMessage());
		}

		// When getParent yields nothing or fails, the parent is chosen by protocol: SMB, FTP and
		// FTPS go to the network root, Dropbox and Box to the cloud root, and UPnP to the media
		// root. Any other protocol falls through to the explorer root below.
		if (parent == null) {
			ProtocolType protocol = currentEntry.getProtocolType();
			switch (protocol) {
			case SMB:
			case FTP:
			case FTPS:
				parent = new NetworkRootDirectory(context);
				break;

			case DROPBOX:
			case BOX:
				parent = new CloudRootEntry(context);
				break;

			case UPNP:
				parent = new WindowsMediaRootEntry(context);
				break;

			default:
				break;
			}
		}
		
		if (parent == null) {
			parent = ExplorerRootEntry.getInstance(context);
		}

		return goTo(parent);
	}
	
	public boolean goTo(ExplorerEntry entry) {
		boolean result = false;
		// A link itself is not recorded; its source entry is navigated to instead, recursively if
		// that source is also a link.
		if (entry.isLink()) {
			result = goTo(entry.getSrcLink());
		} else {
			// avoid duplicate
			mHistoryList.remove(entry);

			// clear all forward history
			if (mHistoryCurrentPos != mHistoryList.size() - 1) {
				// Removes every entry after the cursor; for example, [A,B,C] with the cursor at 0
				// becomes [A] before the new entry is appended.
				while (mHistoryCurrentPos < mHistoryList.size() - 1) {
					mHistoryList.remove(mHistoryList.size() - 1);
				}
			}

			// max size = 10
			if (mHistoryCurrentPos == HISTORY_SIZE - 1) {
				// With the cursor at index 9 the oldest entry is dropped, so ten entries become
				// nine and the append below brings the list back to ten.
				mHistoryList.remove(0);
			}

			mHistoryList.add(entry);
			mHistoryCurrentPos = mHistoryList.size() - 1;
			result = true;
		}
		return result;
	}
	
	/**
	 * Equality and hash depend only on mEntry, and mPosition is ignored.
	 */
	public static class HistoryCachedInfo {
		ExplorerEntry mEntry;
		int mPosition;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((mEntry == null) ? 0 : mEntry.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			HistoryCachedInfo other = (HistoryCachedInfo) obj;
			if (mEntry == null) {
				if (other.mEntry != null)
					return false;
			} else if (!mEntry.equals(other.mEntry))
				return false;
			return true;
		}
	}
}
