/*
 * Static helpers that take apart and rebuild the string URLs used as remote entry paths, where a
 * trailing separator marks a directory. The rebuilding methods append the original query after
 * '?'. Parsing goes through java.net.URL, so the methods that parse a string throw
 * MalformedURLException for text it rejects.
 */
package com.mivavan.explorer.core.fs.remote.ftp;

import android.text.TextUtils;

import com.mivavan.explorer.core.util.MiscUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class FtpUtil {
    public static boolean isDirectoryPath(String path) {
        return path.endsWith(File.separator);
    }

    public static boolean isRoot(String path) {
        return "/".equals(path);
    }

    public static boolean isRoot(URL url) {
        String path = url.getPath();
        return isRoot(path);
    }

    public static boolean isInvalid(URL url) {
        return TextUtils.isEmpty(url.getAuthority());
    }

    /**
     * Returns only the path part, passed through MiscUtils.decodeURL; protocol, authority and
     * query are dropped.
     */
    public static String getPath(String spath) throws MalformedURLException {
        URL url = new URL(spath);
        String out = url.getPath();
        out = MiscUtils.decodeURL(out);
        return out;
    }

    public static String getParentPath(String spath)
            throws MalformedURLException {
        URL url = new URL(spath);
        String path = url.getPath();
        if (isRoot(path)) {
            StringBuilder out = new StringBuilder();
            out.append(url.getProtocol()).append("://").append('?')
                    .append(url.getQuery());
            return out.toString();
        }

        if (isDirectoryPath(path)) {
            path = path.substring(0, path.length() - 1);
        }
        path = path.substring(0, path.lastIndexOf(File.separatorChar));
        path = path + File.separator;

        StringBuilder out = new StringBuilder();
        out.append(url.getProtocol()).append("://").append(url.getAuthority())
                .append(path).append('?').append(url.getQuery());
        return out.toString();
    }

    /**
     * Append path to an existing URL
     * 
     * @param ex
     *            The current working URL
     * @param file
     *            name of the file being `appended`
     * @param params
     *            text appended right after the file name
     * @return the resulting URL string, keeping the query of {@code ex}
     * @throws MalformedURLException
     */
    public static String getPath(String ex, String file, String params)
            throws MalformedURLException {
        URL url = new URL(ex);
        String path = url.getPath();

        if (!path.endsWith("/")) {
            path = path + File.separator;
        }

        StringBuilder out = new StringBuilder();

        // With an authority, the name is encoded and appended under the current path. Without one,
        // the raw file name goes right after "://" in place of host and path.
        if (!TextUtils.isEmpty(url.getAuthority())) {
            out.append(url.getProtocol()).append("://")
                    .append(url.getAuthority()).append(path)
                    .append(MiscUtils.encodeURL(file)).append(params)
                    .append("?").append(url.getQuery());
        } else {
            out.append(url.getProtocol()).append("://").append(file)
                    .append(params).append("?").append(url.getQuery());
        }
        return out.toString();
    }

    /**
     * Tests the whole URL text, not just the query, for a "true" ending.
     */
    public static boolean isProfile(URL url) {
        String query = url.toExternalForm();
        return query.endsWith("true");
    }

    /**
     * Example: /a/b/ becomes /a/b and yields b; the root "/" yields an empty name.
     */
    public static String getFilename(URL url) {
        String path = url.getPath();

        if (isDirectoryPath(path)) {
            path = path.substring(0, path.length() - 1);
        }

        return path.substring(path.lastIndexOf(File.separator) + 1);
    }
}
