/*
 * Maps each supported storage protocol to a numeric code and a URI scheme prefix, and converts
 * back from either form. createProtocol(int) inverts getType for every constant and sends unknown
 * codes to OTHER. createProtocol(String) picks the protocol from a path's leading characters. The
 * predicates group constants into local, remote and cloud sets for callers to branch on. toString
 * yields the bare scheme name rather than the constant name.
 */
package com.mivavan.explorer.core;

import android.text.TextUtils;

import java.io.File;

public enum ProtocolType {
    OTHER(0, "wtf://"),
    SMB(1, "smb://"), FTP(2, "ftp://"), FTPS(3, "ftps://"), SFTP(4, "sftp://"),

    DROPBOX(7, "dropbox://"), FILE(8, "file://"), BOX(9, "box://"), MIVAVAN(10, "mivavan://"),
    UPNP(11, "upnp://"), GOOGLEDATA(12, "drive://"), SKYDRIVE(13, "sky://"), SUGARSYNC(
            15, "sugar://"), UBUNTU1(16, "ubuntu://"), WEBDAV(17, "dav://"), YANDEX(
            18, "yandex://");

    private final int mType;
    private final String mScheme;
    private final String mSchemeWithoutSlash;

    ProtocolType(int type, String scheme) {
        mType = type;
        mScheme = scheme;
        mSchemeWithoutSlash = mScheme.substring(0, mScheme.length() - 3);
    }

    /**
     * Codes 5, 6, 14 and any other unlisted value fall through to OTHER rather than failing.
     */
    public static ProtocolType createProtocol(int type) {
        switch (type) {
            case 8:
                return ProtocolType.FILE;
            case 0:
                return ProtocolType.OTHER;
            case 10:
                return ProtocolType.MIVAVAN;
            case 9:
                return ProtocolType.BOX;
            case 11:
                return ProtocolType.UPNP;
            case 7:
                return ProtocolType.DROPBOX;
            case 12:
                return ProtocolType.GOOGLEDATA;
            case 13:
                return ProtocolType.SKYDRIVE;
            case 15:
                return ProtocolType.SUGARSYNC;
            case 16:
                return ProtocolType.UBUNTU1;
            case 1:
                return ProtocolType.SMB;
            case 4:
                return ProtocolType.SFTP;
            case 2:
                return ProtocolType.FTP;
            case 3:
                return ProtocolType.FTPS;
            case 17:
                return ProtocolType.WEBDAV;
            case 18:
                return ProtocolType.YANDEX;
        }

        return ProtocolType.OTHER;
    }

    public static ProtocolType createProtocol(String path) {
        // TextUtils.isEmpty also covers null, so a null path yields OTHER.
        if (TextUtils.isEmpty(path))
            return ProtocolType.OTHER;

        if (path.charAt(0) == File.separatorChar || path.startsWith(FILE.mScheme))
            return FILE;
        else if (path.startsWith(SMB.mScheme))
            return SMB;
        else if (path.startsWith(FTPS.mScheme))
            return FTPS;
        else if (path.startsWith(SFTP.mScheme))
            return SFTP;
        else if (path.startsWith(FTP.mScheme))
            return FTP;
        else if (path.startsWith(DROPBOX.mScheme))
            return DROPBOX;
        else if (path.startsWith(BOX.mScheme))
            return BOX;
        else if (path.startsWith(MIVAVAN.mScheme))
            return MIVAVAN;
        else if (path.startsWith(GOOGLEDATA.mScheme))
            return GOOGLEDATA;
        else if (path.startsWith(SKYDRIVE.mScheme))
            return SKYDRIVE;
        else if (path.startsWith(SUGARSYNC.mScheme))
            return SUGARSYNC;
        else if (path.startsWith(UBUNTU1.mScheme))
            return UBUNTU1;
        else if (path.startsWith(UPNP.mScheme))
            return UPNP;
        else if (path.startsWith(WEBDAV.mScheme))
            return WEBDAV;
        else if (path.startsWith(YANDEX.mScheme))
            return YANDEX;
        else
            return OTHER;
    }

    /**
     * Cloud and remote sets are disjoint; UPNP, MIVAVAN, FILE and OTHER belong to neither.
     */
    public boolean isCloud() {
        switch (this) {
            case SKYDRIVE:
            case BOX:
            case DROPBOX:
            case GOOGLEDATA:
            case SUGARSYNC:
            case UBUNTU1:
            case YANDEX:
                return true;
            default:
                return false;
        }
    }

    /**
     * Round-trips with createProtocol(int); for example, SUGARSYNC gives 15, and 15 gives
     * SUGARSYNC.
     */
    public int getType() {
        return mType;
    }

    public String getScheme() {
        return mScheme;
    }

    /**
     * Returns the scheme name, e.g. "ftps" for FTPS, so ProtocolType.valueOf cannot parse the
     * result back.
     */
    @Override
    public String toString() {
        return mSchemeWithoutSlash;
    }

    public boolean isLocal() {
        return this == ProtocolType.FILE;
    }

    public boolean isRemote() {
        switch (this) {
            case SMB:
            case FTP:
            case FTPS:
            case SFTP:
            case WEBDAV:
                return true;
            default:
                return false;

        }
    }
}
