/*
 * Runs file-system operations as shell commands through ShellHelper. Each path argument passes
 * through normalizeParameter, which double-quotes and escapes it, before being substituted into a
 * printf-style template. Listing uses liblistfile.so from the app's lib directory; that command
 * path is built on first use and cached in a static field. move is a copy followed by a delete,
 * and remount also updates the LinuxPartition's stored permission.
 */
package com.mivavan.explorer.local.root;

import android.text.TextUtils;

import com.mivavan.explorercore.CoreApplication;

import java.io.IOException;

public class FileSysModifier
{
	
	/**
	 * Null until first use; filled from the parent of the app data directory, so the lookup
	 * happens once per process.
	 */
	private static String GETINFO = null;
	private static String LISTFILE = null;

	private static String CHMOD = "chmod %s %s";
	/**
	 * cat with output redirection copies file contents only, writing them to the destination path.
	 */
	private static String COPY = "cat %s > %s";
	private static String RENAME = "mv %s %s";
	private static String DELETE = "rm -R %s";
	private static String MAKEDIR = "mkdir %s";
	private static String MAKEFILE = "touch %s";
	private static String REMOUNT = "mount -o remount,%s %s %s";

	public static String[] listFile(String path) throws IOException
	{
		if(LISTFILE == null)
		{
			LISTFILE = CoreApplication.getAppDataDir("").getParent() + "/lib/liblistfile.so -la %s";
		}
		String result = ShellHelper
				.getProcessOutput(LISTFILE, ShellHelper.normalizeParameter(path));
		// Output is split into lines; empty or null output gives null rather than an empty array,
		// so callers must check for it.
		if (!TextUtils.isEmpty(result))
		{
			return result.split("\n");
		}
		return null;
	}
	
	public static String getInfo(String path) throws IOException {
		if(GETINFO == null)
		{
			GETINFO = CoreApplication.getAppDataDir("").getParent() + "/lib/liblistfile.so -la -d %s";
		}
		String result = ShellHelper
				.getProcessOutput(GETINFO, ShellHelper.normalizeParameter(path));
		// Unlike listFile, missing output yields an empty string here.
		if (result == null)
			result = "";
		return result;
	}

	public static void changeMode(String desPath, String mode)
			throws IOException
	{
		// The mode string, such as "0777", is inserted as given, without quoting.
		ShellHelper.runCommand(CHMOD, mode, ShellHelper.normalizeParameter(desPath));
	}
	
	public static void makeFile(String filePath) throws IOException
	{
		ShellHelper.runCommand(MAKEFILE, ShellHelper.normalizeParameter(filePath));
	}
	
	public static void makeDir(String dirPath) throws IOException
	{
		ShellHelper.runCommand(MAKEDIR, ShellHelper.normalizeParameter(dirPath));
	}
	
	public static void rename(String oldPath, String newPath) throws IOException
	{
		ShellHelper.runCommand(RENAME, ShellHelper.normalizeParameter(oldPath),
				ShellHelper.normalizeParameter(newPath));
	}

	public static void copy(String srcPath, String desPath) throws IOException
	{
		ShellHelper.runCommand(COPY, ShellHelper.normalizeParameter(srcPath),
				ShellHelper.normalizeParameter(desPath));
	}

	public static void remove(String desPath) throws IOException
	{
		ShellHelper.runCommand(DELETE, ShellHelper.normalizeParameter(desPath));
	}
	
	public static void move(String src, String dest) throws IOException
	{
		// Removal runs only if the copy did not throw; runCommand raises IOException whenever the
		// command prints anything.
		copy(src, dest);
		remove(src);
	}
	
	public static void remount(LinuxPartition partition, LinuxPartition.LinuxPermission newMode) throws IOException
	{
		// A null partition does nothing. Otherwise the command reads like "mount -o remount,rw
		// <device> <mount point>", and the stored mode changes only if that command succeeds.
		if (partition != null)
		{
			ShellHelper.runCommand(REMOUNT,LinuxPartition.toStringMode(newMode),partition.getDevicePath(), partition.getMountPath());
			partition.setPermissionMode(newMode);
		}
	}
}
