/*
 * Resolves the explorer's special-scheme paths to virtual entries such as the root, bookmarks,
 * networks, temp, clouds, apps, network profiles and the library, and reports the protocol these
 * paths belong to. createEntry first drops one trailing separator. It then tests exact paths
 * before the two prefix families (profiles and library), so the first matching branch decides the
 * entry, and an unrecognised path yields null. No copying thread exists for this protocol.
 * isSpecial classifies any entry by whether it is a LogicEntry.
 */
package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.LogicEntry;
import com.mivavan.explorer.core.fs.factory.FactoryImpl;
import com.mivavan.explorer.core.fs.service.CopyingThread;
import com.mivavan.explorer.engine.filesystem.action.CreateCloudProfileEntry;
import com.mivavan.explorer.engine.filesystem.action.CreateNetworkProfileEntry;
import com.mivavan.explorer.engine.filesystem.special.library.LibraryDirectory;

import java.io.File;

public class SpecialEntryFactory extends FactoryImpl {

	public SpecialEntryFactory(){
		
	}
	
	@Override
	public ExplorerEntry createEntry(Context context, String path,
			String params0, String params1) {
		
		// Only one separator is removed, so ".../bookmarks/" becomes ".../bookmarks" and matches,
		// while a path ending in two separators keeps one and matches no exact branch.
		if (path.endsWith(File.separator)){
			path = path.substring(0, path.length()-1);
		}
		
		ExplorerEntry result = null;
		if (path.equals("mivavan://explorer")){
			// The explorer root comes from getInstance, while every other branch builds a new
			// entry on each call.
			result = ExplorerRootEntry.getInstance(context);
		}else if (path.equals("mivavan://bookmarks")){
			result = new BookmarkRootEntry(context);
		}else if (path.equals("mivavan://networks")){
			result = new NetworkRootDirectory(context);
		}else if (path.equals(TemporaryDirectory.URL)){
			result = new TemporaryDirectory(context);
		}else if (path.equals("mivavan://special/CreateNetworkProfileEntry")){
			result = new CreateNetworkProfileEntry(context);
		}else if (path.equals("mivavan://clouds")){
			result = new CloudRootEntry(context);
		}else if (path.equals("mivavan://special/CreateCloudProfileEntry")){
			result = new CreateCloudProfileEntry(context);
		}else if (path.equals("mivavan://apps")){
			result = new AppEntry.AppRootDirectory(context);
		}else if (path.startsWith("mivavan://profiles")){
			result = NetworkProfileEntry.create(context, path);
		}else if (path.equals(LibraryDirectory.PATH) ||
				path.startsWith(LibraryDirectory.PATH)){
			// The full path is passed on so LibraryDirectory.create can pick the library
			// sub-folder it names.
			result = LibraryDirectory.create(context, path);
		}
		
		return result;
	}

	@Override
	public CopyingThread createThread(Context context) {
		// Callers get null here and must not expect a copying thread for these virtual entries.
		return null;
	}

	@Override
	public ProtocolType getProtocol() {
		return ProtocolType.MIVAVAN;
	}

	// when shallow, network profiles and storage roots are not treated as special
	public static boolean isSpecial(ExplorerEntry entry, boolean shallow){
		// In both modes only a LogicEntry can count as special, and the shallow mode only narrows
		// that set.
		if (shallow){
			return entry instanceof LogicEntry && 
					!(entry instanceof NetworkProfileEntry)
					&& !(entry instanceof StorageRootEntry);
		} else {
			return entry instanceof LogicEntry;
		}
	}
}
