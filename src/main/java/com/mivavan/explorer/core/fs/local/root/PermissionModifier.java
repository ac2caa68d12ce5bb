/*
 * Grants root-backed access to a local file that is not readable or writable: it remounts a
 * read-only partition as read-write and sets the file mode to 0777, saving what it changed so
 * restorePermission can undo it. The saved state covers only the last file passed in, so a later
 * grant replaces that of an earlier one.
 */
package com.mivavan.explorer.core.fs.local.root;

import android.content.Context;

import com.mivavan.explorer.core.CoreApplication;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.local.NativeFileEntry;
import com.mivavan.explorer.core.fs.local.compressed.CompressedEntry;
import com.mivavan.explorer.core.fs.local.root.LinuxPartition.LinuxPermission;
import com.mivavan.explorer.core.fs.local.utils.LocalServiceUtils;

import java.io.File;
import java.io.IOException;

public class PermissionModifier {
	private LinuxPermission mSavedPartionPermission;
	private String mSavedFilePermission;
	private ExplorerEntry mModifiedFile = null;
	private LinuxPartition mModifiedPartion = null;

	public PermissionModifier(Context context) {
	}
	
	public static boolean canRead(ExplorerEntry entry) {
	    // True for a null entry, a readable one, or a local, non-compressed entry on a rooted
	    // device, for which getPermission can obtain access.
	    return entry == null 
	            || entry.canRead() 
	            || entry instanceof LocalEntry && !(entry instanceof CompressedEntry) && CoreApplication.isRooted();
	}
	
	public static boolean canWrite(ExplorerEntry entry) {
	    return entry == null 
	            || entry.canWrite() 
	            || entry instanceof LocalEntry && !(entry instanceof CompressedEntry) && CoreApplication.isRooted();
	}

	private boolean getPermission(ExplorerEntry file) throws IOException {
		// Clearing first means a failed attempt leaves no state from an earlier call for
		// restorePermission to act on.
		mModifiedFile = null;
		mModifiedPartion = null;
		if (file instanceof LocalEntry && !(file instanceof CompressedEntry) && CoreApplication.isRooted()) {
			NativeFileEntry entry = null;
			if (file instanceof NativeFileEntry) {
				entry = (NativeFileEntry) file;
			} else {
				// A plain LocalEntry is wrapped as a NativeFileEntry so its permission can be
				// read.
				entry = new NativeFileEntry(file.getPath());
			}

			PartitionManager manager = PartitionManager.getInstance();
			LinuxPartition partition = manager.getPartition(file.getPath());
			if (partition != null && partition.getPermission() == LinuxPermission.READ_ONLY) {
				try {
					FileSysModifier.remount(partition, LinuxPermission.READ_WRITE);
				} catch (Exception e) {
					// A failed remount returns before anything is recorded.
					return false;
				}
				mSavedPartionPermission = LinuxPermission.READ_ONLY;
				mModifiedPartion = partition;
			}

			try {
			    FileSysModifier.changeMode(file.getPath(), "0777");
			} catch (Exception e) {
				// If chmod fails after a successful remount, mModifiedPartion is already set, so
				// restorePermission still remounts the partition read-only.
				return false;
			}
			
            mSavedFilePermission = LocalServiceUtils.getPermissionHex(entry.getPermission());
            
			mModifiedFile = entry;
			return true;
		}
		return false;
	}

	public boolean getReadPermission(ExplorerEntry file) {
		try {
			// Files that are already readable are left untouched; otherwise root access is
			// attempted, and any exception counts as a failure.
			if (!file.canRead() && !getPermission(file)) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public boolean getWritePermission(ExplorerEntry file) {
		try {
			if (!file.canWrite() && !getPermission(file)) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * The file mode is restored only if the file still exists. The partition is remounted even if
	 * that chmod fails, and all errors are swallowed. Saved state is not cleared, so a second call
	 * repeats both steps.
	 */
	public void restorePermission() {
		try {
			if (mModifiedFile != null && new File(mModifiedFile.getPath()).exists()) {
				FileSysModifier.changeMode(mModifiedFile.getPath(), mSavedFilePermission);
			}
		} catch (Exception e) {
		}
		try {
			if (mModifiedPartion != null) {
				FileSysModifier.remount(mModifiedPartion, mSavedPartionPermission);
			}
		} catch (Exception e) {
		}
	}
}
