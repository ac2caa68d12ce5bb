package com.mivavan.explorer.core.util;

import android.text.TextUtils;

import com.mivavan.explorer.core.ProtocolType;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class PathHelper {
    private static PathHelper mInstance = new PathHelper();
    private static final StringBuilder BUILDER = new StringBuilder();

    /**
     * Takes the text after the first ':' as the password, so "user:pw" gives "pw". A value with no
     * colon, or an empty or null value, gives "" rather than null.
     */
    public static String getPassword(String authenInfo) {
        if (!TextUtils.isEmpty(authenInfo)) {
            int index = authenInfo.indexOf(':');
            if (index >= 0)
                return authenInfo.substring(index + 1);
        }
        return "";
    }

    /**
     * Any '@' anywhere in the path starts extraction: the scheme is skipped, then the text up to
     * '@' is returned. With no '@' the result is null.
     */
    public static String getAuthenInfo(String path) {
        String authen = null;
        if (path.indexOf('@') != -1) {
            LineParser parser = LineParser.getInstance(path);
            parser.next("://", true);
            authen = parser.next('@', true);
        }
        return authen;
    }

    public static String getDisplayName(String path) {
        String fullPath = getDisplayPath(path);
        return getFilename(fullPath);
    }

    /**
     * Cloud schemes are reparsed without splitting off the query. Each path segment is cut at its
     * '?' and passed through MiscUtils.decodeURL, and the user info is dropped. FTP-family paths
     * lose their user info and query and are then decoded whole. SMB and DROPBOX paths only lose
     * their user info. Other schemes come back unchanged, and an empty path gives "".
     */
    public static String getDisplayPath(String path) {
        String result = "";
        if (TextUtils.isEmpty(path))
            return result;
        ProtocolType protocol;
        protocol = ProtocolType.createProtocol(path);
        switch (protocol) {
            case GOOGLEDATA:
            case SUGARSYNC:
            case SKYDRIVE:
            case BOX:
                PathHelper helper = new PathHelper(path, false);
                String fullPath = helper.getPath();
                if (!TextUtils.isEmpty(fullPath)) {
                    String[] segments = fullPath.split("/");
                    // BUILDER is static and shared, so it must be cleared before each display path
                    // is built.
                    BUILDER.setLength(0);
                    for (String segment : segments) {
                        if (!TextUtils.isEmpty(segment))
                            BUILDER.append(File.separatorChar).append(MiscUtils.decodeURL(segment.substring(0, segment.indexOf('?'))));
                    }
                    fullPath = BUILDER.toString();
                }

                result = helper.getScheme() + "://" + MiscUtils.decodeURL(helper.getHost()) + fullPath;
                break;
            case FTP:
            case FTPS:
            case SFTP:
                result = MiscUtils.decodeURL(removeAuthenInfo1(path));
                break;
            case SMB:
            case DROPBOX:
                result = removeAuthenInfo(path);
                break;
            default:
                result = path;
                break;
        }

        return result;
    }

    public static String getExtension(String file) {
        String res = "";

        if (!TextUtils.isEmpty(file)) {
            // A query is cut first, so "a.txt?x=1" becomes "a.txt" and gives "txt".
            int index = file.lastIndexOf('?');
            if (index > 0)
                file = file.substring(0, index);

            return getExtensionQuick(file);
        }

        return res;
    }

    public static String getExtensionQuick(String filePath) {
        String res = "";
        if (!TextUtils.isEmpty(filePath)) {
            int i = filePath.lastIndexOf('.');
            // Requires i > 0, so a name that starts with its only dot, such as ".bashrc", has no
            // extension.
            if (i > 0)
                res = filePath.substring(i + 1);

        }

        return res;
    }

    /**
     * "/a/b/" loses its trailing separator and gives "b". A query is cut off before this.
     */
    public static String getFilename(String filepath) {
        int index = filepath.indexOf('?');

        if (index > 0)
            filepath = filepath.substring(0, index);

        if (isDirectoryPath(filepath)) { // is Directory
            filepath = filepath.substring(0, filepath.length() - 1);
        }

        return filepath.substring(filepath.lastIndexOf(File.separatorChar) + 1);
    }

    public static PathHelper getInstance(String path, boolean parseQuery) {
        // The fields are cleared first because parse leaves mQuery unset when there is no query to
        // split.
        mInstance.mScheme = null;
        mInstance.mAuthenInfo = null;
        mInstance.mHost = null;
        mInstance.mPath = null;
        mInstance.mQuery = null;
        mInstance.parse(path, parseQuery);

        return mInstance;
    }

    public static String getParentPath(String path) throws MalformedURLException {
        return getParentPath(path, true);
    }

    public static String getParentPath(String path, boolean needToCheck) throws MalformedURLException {
        String parentPath = null;
        String remain = null;
        int index = path.indexOf('?');
        if (index > 0) {
            remain = path.substring(index);
            path = path.substring(0, index);
        }

        if (isDirectoryPath(path)) { // is Directory
            path = path.substring(0, path.length() - 1);
        }

        index = path.lastIndexOf(File.separator);
        parentPath = path.substring(0, index);

        if (ProtocolType.createProtocol(path) != ProtocolType.FILE) {
            parentPath += File.separator;
        }

        if (!TextUtils.isEmpty(remain)) {
            parentPath += remain;
        }

        return !needToCheck || !isInvalid(parentPath) ? parentPath : null;
    }

    /**
     * Requires a non-empty path, because charAt on an empty string throws.
     */
    public static boolean isDirectoryPath(String path) {
        return (path.charAt(path.length() - 1) == File.separatorChar);
    }

    /**
     * new URL throws MalformedURLException for a scheme with no registered handler, and that
     * exception reaches the caller.
     */
    public static boolean isInvalid(String path) throws MalformedURLException {
        URL url = new URL(path);
        String authority = url.getAuthority();
        if (TextUtils.isEmpty(authority)) {
            return true;
        }

        return false;
    }

    /**
     * The index of the '@' that ends the user info, or -1 when there is none before the first '/'
     * after "://", as with a file name holding '@' in a path without a login.
     */
    private static int getAuthenEnd(String path) {
        int at = path.indexOf('@');
        int slash = path.indexOf('/', path.indexOf("://") + 3);
        return slash == -1 || at < slash ? at : -1;
    }

    public static String removeAuthenInfo(String path) {
        int index1 = getAuthenEnd(path);
        int index2 = path.indexOf("://") + 3;
        if (index1 != -1 && index2 != -1 && index2 <= index1) {
            path = path.substring(0, index2) + path.substring(index1 + 1, path.length());
        }

        return path;
    }

    private static String removeAuthenInfo1(String path) {
        int index1 = getAuthenEnd(path);
        int index2 = path.indexOf("://") + 3;
        if (index1 != -1 && index2 != -1 && index2 <= index1) {
            path = path.substring(0, index2) + path.substring(index1 + 1, path.length());
        }

        // This step cuts the query as well, unlike removeAuthenInfo.
        int queryIndex = path.indexOf('?');
        if (queryIndex > 0)
            path = path.substring(0, queryIndex);
        return path;
    }

    public static String removeExtension(String name) {
        int index = name.lastIndexOf('.');
        // Only the last suffix is removed, so "a.tar.gz" gives "a.tar". A name with no dot is
        // returned as is.
        return index != -1 ? name.substring(0, index) : name;
    }

    public static String union(String path, String path2) {
        // "/a/" and "b" give "/a/b", and "/a" and "b" also give "/a/b". A separator is added only
        // when path does not already end with one.
        return isDirectoryPath(path) ? path + path2 : path + File.separatorChar + path2;
    }

    /**
     * These fields are set only by parse, except that setPath replaces mPath.
     */
    private String mAuthenInfo;
    private String mHost;
    private String mPath;
    private String mQuery;
    private String mScheme;

    private PathHelper() {

    }

    private PathHelper(String path, boolean parseQuery) {
        parse(path, parseQuery);
    }

    public String getHost() {
        return mHost;
    }

    /**
     * Unlike the static getPassword, this returns null rather than "" when there is no password.
     */
    public String getPassword() {
        if (!TextUtils.isEmpty(mAuthenInfo)) {
            int index = mAuthenInfo.indexOf(':');
            if (index != -1)
                return mAuthenInfo.substring(index + 1);
        }
        return null;
    }

    public String getPath() {
        return mPath;
    }

    public String getScheme() {
        return mScheme;
    }

    private void parse(String path, boolean parseQuery) {
        LineParser parser = LineParser.getInstance(path);
        mScheme = parser.next("://", true);

        // Has USER INFO
        if (getAuthenEnd(path) != -1) {
            mAuthenInfo = parser.next('@', true);
        } else {
            mAuthenInfo = null;
        }
        mHost = parser.next('/');

        if (parseQuery && path.indexOf('?') != -1) {
            mPath = parser.next('?');
            mQuery = parser.nextToEnd();
        } else
            mPath = parser.nextToEnd();

    }

    public String setPath(String subPath) {
        // A leading separator is added when it is missing, so "a/b" is stored as "/a/b". subPath
        // must not be empty. The full rebuilt path is returned.
        mPath = File.separatorChar != subPath.charAt(0) ? File.separatorChar + subPath : subPath;
        return toString();
    }

    @Override
    public String toString() {
        final StringBuilder build = MiscUtils.getStringBuilder();

        build.append(mScheme).append("://");

        // The '@' separator is written only when user info is present.
        if (!TextUtils.isEmpty(mAuthenInfo))
            build.append(mAuthenInfo).append('@');

        build.append(mHost).append(mPath);
        if (!TextUtils.isEmpty(mQuery))
            build.append(mQuery);
        return build.toString();
    }

}
