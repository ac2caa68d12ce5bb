/*
 * Holds one mount entry: device, filesystem, mount point, the ro/rw state and the full option
 * list, with converters between the ro/rw option strings and LinuxPermission.
 */
package com.mivavan.explorer.core.fs.local.root;

import java.util.ArrayList;

public class LinuxPartition {
    public enum LinuxPermission {
        READ_ONLY,
        READ_WRITE;
        
        /**
         * Upper-case labels for display; mount commands use toStringMode instead.
         */
        public String toString() {
            switch (this) {
            case READ_ONLY: return "RO";
            case READ_WRITE: return "RW";
            default: return "N/A";
            }
        }
    }
    
    private String mDevicePath, mFileSystem, mMountPath;
    private ArrayList mMountModes;
    private LinuxPermission mPermissionMode;
    
    public LinuxPartition(String devPath, String filesystem, String mountPath, String permissionMode) {
        mDevicePath = devPath;
        mFileSystem = filesystem;
        mMountPath = mountPath;
        mPermissionMode = toPermission(permissionMode);
    }
    
    public static LinuxPermission toPermission(String string) {
        // Only the exact string "ro" gives READ_ONLY; any other option, including "RO", counts as
        // READ_WRITE.
        return string.equals("ro") ? LinuxPermission.READ_ONLY : LinuxPermission.READ_WRITE;
    }
    
    public static String toStringMode(LinuxPermission permission) {
        return permission == LinuxPermission.READ_ONLY ? "ro" : "rw";
    }
    
    public void setPermissionMode(LinuxPermission permission) {
        mPermissionMode = permission;
    }
    
    public String getDevicePath() {
        return mDevicePath;
    }
    
    public String getMountPath() {
        return mMountPath;
    }
    
    public LinuxPermission getPermission() {
        return mPermissionMode;
    }
    
    public void setModes(String modeString) {
        // Each call replaces the list, so "ro,relatime" yields the two modes ro and relatime;
        // until called, mMountModes is null.
        mMountModes = new ArrayList();
        for (String mode : modeString.split(",")) {
            mMountModes.add(mode);
        }
    }
}
