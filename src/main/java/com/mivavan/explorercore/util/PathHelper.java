package com.mivavan.explorercore.util;

import android.text.TextUtils;

import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class PathHelper {

    private String mScheme;
    private String mAuthenInfo;
    private String mHost;
    private String mPath;
    private String mQuery;

    public static final String SEPARATE = "/";

    /**
     * When isExceptQuery is true and the path holds a '?', the part from the '?' on is kept as the
     * query instead of in the path.
     */
    public PathHelper(String path, boolean isExceptQuery) {
        parse(path, isExceptQuery);
    }

    private void parse(String path, boolean isExpectQuery) {
        LineParser parser = new LineParser(new String(path));

        mScheme = parser.next("://", true);
        // User info is read only when '@' comes before the first '/' after the scheme.
        if (getAuthenEnd(path) != -1) {
            mAuthenInfo = parser.next('@', true);
        } else {
            mAuthenInfo = null;
        }

        mHost = parser.next('/');

        // The '?' test looks at the whole string, including the user info and host.
        if (isExpectQuery && path.indexOf('?') != -1) {
            mPath = parser.next('?');
            mQuery = parser.nextToEnd();
        } else {
            mPath = parser.nextToEnd();
        }
    }

    public String getScheme() {
        return mScheme;
    }

    public String getAuthenInfo() {
        return mAuthenInfo;
    }

    public String getHost() {
        return mHost;
    }

    public String getPath() {
        return mPath;
    }

    public String getQuery() {
        return mQuery;
    }

    public String getPassword() {

        // Returns the text after the first ':': "bob:pw" gives "pw", "a:b:c" gives "b", and "bob:"
        // gives "" because limit -1 keeps trailing empty strings.
        if (!TextUtils.isEmpty(mAuthenInfo) && mAuthenInfo.indexOf(':') != -1) {
            return mAuthenInfo.split(":", -1)[1];
        }

        return null;
    }

    public String setPath(String path) {
        // A missing leading '/' is added, so the host and path are joined by a slash; an empty
        // path throws at charAt(0).
        mPath = ('/' != path.charAt(0)) ? "/" + path : path;

        return toString();
    }

    public String peekPath(String path) {
        // Builds the same string as toString but with the given path, leaving mPath unchanged.
        path = ('/' != path.charAt(0)) ? "/" + path : path;
        StringBuilder sb = new StringBuilder();
        sb.append(mScheme).append("://");
        if (!TextUtils.isEmpty(mAuthenInfo)) {
            sb.append(mAuthenInfo).append('@');
        }

        sb.append(mHost).append(path).toString();

        if (!TextUtils.isEmpty(mQuery)) {
            sb.append(mQuery);
        }

        return sb.toString();
    }

    public String replaceExtension(String newExtension) {
        // Everything from the first dot is replaced: "/a/b.tar.gz" with "zip" becomes "/a/b.zip",
        // and "/a/b" becomes "/a/b.zip".
        int dot = mPath.indexOf('.');

        if (dot != -1)
            mPath = mPath.substring(0, dot);

        mPath = mPath + '.' + newExtension;

        return toString();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(mScheme).append("://");
        if (!TextUtils.isEmpty(mAuthenInfo)) {
            sb.append(mAuthenInfo).append('@');
        }

        sb.append(mHost).append(mPath).toString();

        if (!TextUtils.isEmpty(mQuery)) {
            sb.append(mQuery);
        }

        return sb.toString();
    }

    /**
     * Union a path and a filename to a valid file path
     *
     * @param path     An origin path
     * @param fileName A filename
     * @return A merge path
     */
    public static String union(String path, String fileName) {
        // Example: "/a/" and "b" give "/a/b", and "/a" and "b" also give "/a/b"; an empty path
        // throws at charAt.
        if (path.charAt(path.length() - 1) == '/')
            return path + fileName;
        return path += "/" + fileName;
    }

    public static String getQuery(String path) {
        int query = path.indexOf('?');
        // The returned text includes the '?': "x?y=1" gives "?y=1".
        return query != -1 ? path.substring(query) : null;
    }

    public static String removeExtension(String fileName) {
        // Only the last extension is removed: "a.tar.gz" gives "a.tar".
        int dot = fileName.lastIndexOf('.');
        return dot != -1 ? fileName.substring(0, dot) : fileName;
    }

    public static String getExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }

        int dot = path.lastIndexOf(".");
        if (dot == -1) {
            return "";
        }

        // A dot in a directory name or at the start of the last segment does not count:
        // "/dir/.hidden" and "/a.b/c" both give "", while "/x/a.txt" gives "txt".
        if (dot <= path.lastIndexOf('/') + 1)
            return "";

        return path.substring(dot + 1);
    }

    public static String getDisplayPath(String path) {
        if (TextUtils.isEmpty(path)) {
            path = "";
        } else {
            switch (ProtocolType.createProtocol(path)) {
                case FTP:
                case FTPS:
                case SFTP:
                case HTTP:
                case HTTPS:
                    // For these types, user info and the query are removed, then percent-escapes
                    // are decoded, and the decoder also turns '+' into a space.
                    path = URLDecoder.decode(removeAuthenInfo1(path));
                    break;

                case SMB:
                case DROPBOX: {
                    // For SMB and DROPBOX, only the user info is removed; the query and escapes
                    // stay.
                    path = removeAuthenInfo(path);
                    break;
                }

                case GOOGLEDATA:
                case SKYDRIVE:
                case BOX: {
                    PathHelper helper = new PathHelper(path, false);
                    String _path = helper.getPath();

                    if (!TextUtils.isEmpty(_path)) {
                        // Each segment has its own query part cut off and is decoded, then the
                        // segments are joined again with '/'.
                        String[] _paths = _path.split("/");
                        StringBuilder sb = new StringBuilder();
                        for (String _p : _paths) {
                            sb.append("/").append(URLDecoder.decode(_p.split("\\?")[0]));
                        }
                        _path = sb.toString();
                    }
                    // The rebuilt path has no user info, and its host is decoded too.
                    path = helper.getScheme() + "://" + URLDecoder.decode(helper.getHost()) + _path;
                    break;
                }
                default:
                    break;
            }
        }

        return path;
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

    private static String removeAuthenInfo1(String path) {
        int at = getAuthenEnd(path);
        // start is never -1 after adding 3; without "://" it is 2.
        int start = path.indexOf("://") + 3;
        if (at != -1 && start != -1 && start <= at) {
            path = path.substring(0, start) + path.substring(at + 1, path.length());
        }

        int query = path.indexOf('?');
        // A '?' at index 0 is kept; only a later one cuts off the query.
        path = query > 0 ? path.substring(0, query) : path;
        return path;
    }

    public static String getDisplayName(String path) {
        // The name is the last segment of the credential-free display path.
        return PathHelper.getFilename(getDisplayPath(path));
    }

    public static String getPath(String path) throws MalformedURLException {
        // java.net.URL throws MalformedURLException for schemes with no registered handler.
        URL url = new URL(path);
        return url.getPath();
    }

    public static String getFilename(String path) {
        int query = path.indexOf('?');
        // Example: "/a/b/?x" loses its query to "/a/b/", then its trailing slash to "/a/b", giving
        // "b".
        path = (query > 0) ? path.substring(0, query) : path;
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf("/") + 1);
    }

    public static String getParentPath(String path) throws MalformedURLException {
        switch (ProtocolType.createProtocol(path)) {
            default:
                int question_index = path.indexOf('?');
                if (question_index > 0) {
                    String authen = path.substring(question_index);
                    String _path = path.substring(0, question_index - 1);
                    if (isDirectoryPath(path)) {
                        _path = _path.substring(0, _path.length() - 1);
                    }
                    int index1 = _path.lastIndexOf("/");
                    String parent1 = _path.substring(0, index1) + "/";
                    if (!isInvalid(parent1)) {
                        return parent1 + authen;
                    }
                    // When the candidate parent has no authority, this exits to return null.
                    break;
                }
                // no query part: handled like a plain path below
            case GOOGLEDATA:
            case SKYDRIVE:
            case BOX:
                // For the cloud types, a '?' gets no special handling and is treated as part of
                // the path.
                if (isDirectoryPath(path)) {
                    path = path.substring(0, path.length() - 1);
                }
                int index = path.lastIndexOf("/");
                String parent = path.substring(0, index) + "/";
                if (!isInvalid(parent)) {
                    return parent;
                }
                break;
        }

        return null;
    }

    public static boolean isDirectoryPath(String path) {
        return path.endsWith("/");
    }

    public static boolean isInvalid(String pathString) throws MalformedURLException {
        URL path = new URL(pathString);
        // A candidate counts as invalid when its parsed URL has an empty authority, as when only
        // the scheme is left.
        return TextUtils.isEmpty(path.getAuthority());
    }

    public static String removeAuthenInfo(String path) {

        int at = getAuthenEnd(path);
        int start = path.indexOf("://") + 3;
        // Removes text only when an '@' ends the user info after "://". Otherwise the path is
        // returned unchanged.
        if (at != -1 && start != -1 && start <= at) {
            return path.substring(0, start) + path.substring(at + 1, path.length());
        }

        return path;
    }

    public static String getPassword(String path) throws IOException {
        URL u = new URL(path);
        String userInfo = u.getUserInfo();
        if (userInfo == null) {
            return null;
        }
        // Unlike the instance getPassword, split here drops trailing empty strings: "u:p:x" gives
        // "p", while "u:" gives only ["u"], so null is returned.
        String[] auth = userInfo.split(":");

        if (auth.length > 1) {
            return auth[1];
        }

        return null;
    }

}
