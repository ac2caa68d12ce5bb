/*
 * Helpers shared by the SMB entry classes. getServType maps jcifs type codes to ServType, getURL
 * and getSmbFile reopen an entry's path, and the throwNewExpcetion overloads turn any failure into
 * an ExplorerException. Auth failures carry reason 3 and everything else carries
 * Integer.MAX_VALUE.
 */
package com.mivavan.explorer.core.fs.remote.smb;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbAuthException;

import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.remote.RemoteEntry;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.auth.AuthenticationException;

class SmbConnection {

    /**
     * Maps the codes 1, 2, 4, 8, 16, 32 and 64 to the matching ServType. An unknown code, or a
     * getType that throws SmbException, gives TYPE_OTHER.
     */
    public static SambaFileEntry.ServType getServType(SmbFile file) {
        try {
            // keeps the SmbException handler below legal when q() declares no exception
            if (false) {
                throw (SmbException) null;
            }
            switch (file.getType()) {
                case 1:
                    return SambaFileEntry.ServType.TYPE_FILESYSTEM;
                case 2:
                    return SambaFileEntry.ServType.TYPE_WORKGROUP;
                case 4:
                    return SambaFileEntry.ServType.TYPE_SERVER;
                case 8:
                    return SambaFileEntry.ServType.TYPE_SHARE;
                case 16:
                    return SambaFileEntry.ServType.TYPE_NAMED_PIPE;
                case 32:
                    return SambaFileEntry.ServType.TYPE_PRINTER;
                case 64:
                    return SambaFileEntry.ServType.TYPE_COMM;
                default:
                    return SambaFileEntry.ServType.TYPE_OTHER;

            }
        } catch (SmbException e) {
            return SambaFileEntry.ServType.TYPE_OTHER;
        }
    }

    public static SmbFile getSmbFile(RemoteEntry entry) throws IOException {
        return (SmbFile) getURL(entry).openConnection();
    }

    public static URL getURL(RemoteEntry entry) throws MalformedURLException {
        return new URL(entry.getPath());
    }

    /**
     * The auth branch never returns, because the general overload always throws. Any other
     * SmbException keeps its bare message with Integer.MAX_VALUE.
     */
    public static void throwNewExpcetion(SmbException e) throws ExplorerException {
        e.getNtStatus();
        // a wrong login keeps its reason 3, as in the general overload
        if (e instanceof SmbAuthException)
            throwNewExpcetion((Exception) e);
        throw new ExplorerException(e.getMessage(), Integer.MAX_VALUE);
    }

    /**
     * Always throws, and adds a category prefix to the message. For example, an
     * UnknownHostException "srv" becomes "Unknown host: srv".
     */
    public static void throwNewExpcetion(Exception e) throws ExplorerException {
        if (e instanceof UnknownHostException) {
            throw new ExplorerException("Unknown host: " + e.getMessage(), Integer.MAX_VALUE);
        } else if (e instanceof AuthenticationException || e instanceof SmbAuthException) {
            // auth error: reason 3, the wrong login the explorer offers to re-edit
            throw new ExplorerException("Authentication error: " + e.getMessage(), 3);
        } else {
            throw new ExplorerException("Unknown error: " + e.getMessage(), Integer.MAX_VALUE);
        }
    }

}
