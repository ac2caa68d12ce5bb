/*
 * Gets read or write access to a local file through shell commands when the entry's own checks
 * fail, and can undo the change later. Each get*Permission method returns true at once if the
 * entry already allows the access. Otherwise getPermission, in native mode only, remounts a
 * read-only partition as read-write, sets the file's mode to 0777 and records what it changed.
 * restorePermission uses that record to reapply the saved mode and partition state, so it belongs
 * after a request on the same instance.
 */
package com.mivavan.explorer.local.root;

import android.content.Context;

import com.mivavan.explorer.local.NativeFileEntry;
import com.mivavan.explorer.local.compressed.CompressedEntry;
import com.mivavan.explorer.local.util.LocalServiceUtils;
import com.mivavan.explorercore.CoreApplication;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.local.LocalEntry;

import java.io.File;
import java.io.IOException;

public class PermissionModifier
{
	private Context mContext;
	private String mSavedFilePermission;
	private LinuxPartition.LinuxPermission mSavedPartionPermission;
	/**
	 * Set only when getPermission succeeds; both change records are cleared at the start of each
	 * call, so one instance tracks only the latest change.
	 */
	private ExplorerEntry mModifiedFile = null;
	private LinuxPartition mModifiedPartion = null;
	
	public PermissionModifier(Context context)
	{
		super();
		mContext = context;
	}
	
	public boolean getWritePermission(ExplorerEntry file)
	{
		boolean result = false;
		// Any exception from the checks or the escalation is printed, and the method answers
		// false.
		try
		{
			if (file.canWrite())
			{
				result = true;
			} else
			{
				result = getPermission(file);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean getReadPermission(ExplorerEntry file)
	{
		boolean result = false;
		try
		{
			if (file.canRead())
			{
				result = true;
			} else
			{
				result = getPermission(file);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean getReadWritePermission(ExplorerEntry file)
	{
		boolean result = false;
		try
		{
			if (file.canRead() && file.canWrite())
			{
				result = true;
			} else
			{
				result = getPermission(file);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	private boolean getPermission(ExplorerEntry file) throws IOException
	{
		boolean result = false;
		mModifiedFile = null;
		mModifiedPartion = null;
		// Archive contents and non-local entries are never changed; the cast below requires every
		// other local entry in native mode to be a NativeFileEntry.
		if (file instanceof LocalEntry && !(file instanceof CompressedEntry)&& CoreApplication.isNativeMode(mContext))
		{
			NativeFileEntry entry = (NativeFileEntry) file;
			LinuxPartition partion = PartitionManager.getInstance().getPartition(file.getPath());
			// Only read-only partitions are remounted; a failed remount returns false before any
			// chmod is tried.
			if (partion != null
					&& partion.getPermission() == LinuxPartition.LinuxPermission.READ_ONLY)
			{
				try
				{
					FileSysModifier.remount(partion, LinuxPartition.LinuxPermission.READ_WRITE);
				} catch (Exception e)
				{
					return result;
				}
				// Recorded only after a successful remount, so restorePermission never remounts a
				// partition this instance did not change.
				mSavedPartionPermission = LinuxPartition.LinuxPermission.READ_ONLY;
				mModifiedPartion = partion;
			}
			try
			{
				// A chmod failure returns false but leaves any remount in place and recorded, so
				// restorePermission still undoes it.
				FileSysModifier.changeMode(file.getPath(), "0777");
			} catch (Exception e)
			{
				return result;
			}
			// This hex string, taken from the entry's permission, is what restorePermission later
			// passes to chmod.
			mSavedFilePermission = LocalServiceUtils.getPermissionHex(entry
					.getPermission());
			mModifiedFile = file;
			result = true;
		}
		return result;
	}
	
	public void restorePermission()
	{
		try
		{
			// The chmod is skipped if the file no longer exists, and failures in either step are
			// ignored so the remount is still attempted.
			if (mModifiedFile != null && new File(mModifiedFile.getPath()).exists())
			{
				FileSysModifier.changeMode(mModifiedFile.getPath(),
						mSavedFilePermission);
			}
		} catch (Exception e)
		{
			
		}
		try
		{
			if (mModifiedPartion != null)
			{
				FileSysModifier.remount(mModifiedPartion,mSavedPartionPermission);
			}
		} catch (Exception e)
		{
			
		}
	}
}
