/*
 * Performs file and mount operations by formatting shell command templates and passing them to
 * ShellHelper, which runs them on a shared shell session. Paths go through normalizeParameter for
 * quoting, while chmod modes and the mount device and mount path are inserted as they are. Moves
 * are built from a copy followed by a remove.
 */
package com.mivavan.explorer.core.fs.local.root;

import android.os.Build;

import com.mivavan.explorer.core.CoreApplication;
import com.mivavan.explorer.core.fs.local.root.LinuxPartition.LinuxPermission;

import java.io.IOException;

public class FileSysModifier {
	private static String REMOUNT = "mount -o remount,%s %s %s";
	private static String RENAME = "mv %s %s";
	/**
	 * A single file is copied by redirecting its contents, so the shell creates or truncates the
	 * target.
	 */
	private static String COPY = "cat %s > %s";
	private static String COPY_DIR = "cp -r %s %s";
	private static String DELETE = "rm -R %s";
	private static String CHMOD = "chmod %s %s";
	private static String MAKEDIR = "mkdir %s";
	private static String MAKEFILE = "touch %s";
	/**
	 * These two templates are chosen on first use by getInfo and listFile and then kept for the
	 * life of the process.
	 */
	private static String GETINFO = null;
	private static String LISTFILE = null;

	public static void changeMode(String path, String mode) throws IOException {
		ShellHelper.runCommand(CHMOD, mode, ShellHelper.normalizeParameter(path));
	}

	public static void copy(String oldPath, String newPath) throws IOException {
		ShellHelper.runCommand(COPY, ShellHelper.normalizeParameter(oldPath), ShellHelper.normalizeParameter(newPath));
	}

	public static void copyDir(String oldPath, String newPath) throws IOException {
		ShellHelper.runCommand(COPY_DIR, ShellHelper.normalizeParameter(oldPath), ShellHelper.normalizeParameter(newPath));
	}

	public static String getInfo(String path) throws IOException {
	    if (GETINFO == null) {
	        if (Build.VERSION.SDK_INT >= 19) {
	            GETINFO = "ls -la -d %s";
	        } else {
	            // Below API level 19 a binary in the lib directory under the parent of the app
	            // data directory runs in place of ls, with the same flags.
	            GETINFO = CoreApplication.getAppDataDir("").getParent() + "/lib/liblistfile.so -la -d %s";
	        }
	    }
		String output = ShellHelper.getProcessOutput(GETINFO, ShellHelper.normalizeParameter(path));
		return output == null ? "" : output;
	}
	
	public static String listFile(String path) throws IOException {
	    if (LISTFILE == null) {
            if (Build.VERSION.SDK_INT >= 19) {
                LISTFILE = "ls -la %s";
            } else {
                LISTFILE = CoreApplication.getAppDataDir("").getParent() + "/lib/liblistfile.so -la %s";
            }
        }
		return ShellHelper.getProcessOutput(LISTFILE, ShellHelper.normalizeParameter(path));
	}

	public static void makeDir(String path) throws IOException {
		ShellHelper.runCommand(MAKEDIR, ShellHelper.normalizeParameter(path));
	}

	public static void move(String oldPath, String newPath) throws IOException {
	    // If copy throws, the exception propagates before remove runs, so the source is kept.
	    copy(oldPath, newPath);
		remove(oldPath);
	}

	public static void moveDir(String oldPath, String newPath) throws IOException {
	    copyDir(oldPath, newPath);
        remove(oldPath);
	}

	public static void remount(LinuxPartition partition, LinuxPermission mode) throws IOException {
		if (partition != null) {
			// For example READ_WRITE on device /dev/block/x mounted at /system runs mount -o
			// remount,rw /dev/block/x /system; the recorded mode changes only after runCommand
			// returns.
			ShellHelper.runCommand(REMOUNT, LinuxPartition.toStringMode(mode), partition.getDevicePath(), partition.getMountPath());
			partition.setPermissionMode(mode);
		}
	}

	public static void remove(String path) throws IOException {
		ShellHelper.runCommand(DELETE, ShellHelper.normalizeParameter(path));
	}

	public static void rename(String oldPath, String newPath) throws IOException {
	    ShellHelper.runCommand(RENAME, ShellHelper.normalizeParameter(oldPath), ShellHelper.normalizeParameter(newPath));
	}
}
