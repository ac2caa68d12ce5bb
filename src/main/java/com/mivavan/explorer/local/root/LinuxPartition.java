/*
 * Holds one mounted file system as read from a mounts table: device, file-system type, mount
 * point, read-only or read-write state and the full option list. toPermission and toStringMode
 * convert the state between the "ro"/"rw" strings and the LinuxPermission enum. The option list
 * feeds canRemount and canSuid, so setModes must be called before those checks, since mMountModes
 * starts null.
 */
package com.mivavan.explorer.local.root;

import java.util.ArrayList;

public class LinuxPartition
{

	public enum LinuxPermission {
		READ_ONLY, READ_WRITE;

		@Override
		public String toString() {
			// These uppercase labels differ from the lowercase RO and RW constants used in mount
			// commands.
			String name = "N/A";
			switch (this) {
			case READ_ONLY:
				name = "RO";
				break;
			case READ_WRITE:
				name = "RW";
				break;
			default:
				break;
			}
			return name;
		}
	}

	private String mDevicePath;
	private String mFileSystem;
	private String mMountPath;
	private LinuxPermission mPermissionMode;
	private ArrayList<String> mMountModes;
	public static final String RO = "ro";
	public static final String RW = "rw";

	public LinuxPartition(String devicePath, String fileSystem,
			String mountPath, String permissionMode)
	{
		super();
		mDevicePath = devicePath;
		mFileSystem = fileSystem;
		mMountPath = mountPath;
		mPermissionMode = toPermission(permissionMode);
	}

	public void setModes(String mode)
	{
		mMountModes = new ArrayList<String>();
		// Options are split on commas, so "ro,nosuid,nodev" gives three entries; each call
		// replaces the previous list.
		String[] modes = mode.split(",");
		for (String _mode : modes)
		{
			mMountModes.add(_mode);
		}
	}
	public String getDevicePath()
	{
		return mDevicePath;
	}

	public String getMountPath()
	{
		return mMountPath;
	}

	public LinuxPermission getPermission()
	{
		return mPermissionMode;
	}
	
	public ArrayList<String> getMountModes()
	{
		return mMountModes;
	}
	public void setPermissionMode(LinuxPermission permissionMode)
	{
		mPermissionMode = permissionMode;
	}

	public static String toStringMode(LinuxPermission mode) {
		return mode == LinuxPermission.READ_ONLY ? RO : RW;
	}

	public static LinuxPermission toPermission(String mode) {
		// Any string other than exactly "ro" maps to READ_WRITE, including "RO".
		return mode.equals(RO) ? LinuxPermission.READ_ONLY : LinuxPermission.READ_WRITE;
	}
	
	public boolean canRemount()
	{
		return !mMountModes.contains("nodev");
	}
	
	public boolean canSuid()
	{
		return !mMountModes.contains("nosuid");
	}
	
	public boolean canChangeMode()
	{
		// Returns false only for vfat; every other file-system type passes.
		return !mFileSystem.equals("vfat");
	}
}
