/*
 * Asks the platform media scanner to index files on external storage. A caller queues paths with
 * addPath, which keeps only existing files under SDCARD, then calls performScan to connect.
 * onMediaScannerConnected resets the counter and submits every queued path. Each onScanCompleted
 * adds one to the counter and disconnects once the counter reaches the number of paths. The static
 * scan methods run this whole sequence for one file, and minimize is a separate helper that drops
 * paths covered by a directory in the same list.
 */
package com.mivavan.explorercore.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MediaStoreScanScanner implements MediaScannerConnectionClient {
    private MediaScannerConnection mMs;
    /**
     * Completions are counted against this list's size, so its contents decide when the connection
     * closes.
     */
    private ArrayList<String> mPaths;
    /**
     * The number of scans finished since connecting; it is read and written only under
     * synchronized(this).
     */
    private int mScanned;
    /**
     * Computed once, when the class loads.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static void scan(Context context, String path) {
        new MediaStoreScanScanner(context).addPath(path).performScan();
    }

    public static void scan(Context context, String dir, String fileName) {
        new MediaStoreScanScanner(context).addPath(dir, fileName).performScan();
    }

    public MediaStoreScanScanner(Context context) {
        mMs = new MediaScannerConnection(context, this);
        mPaths = new ArrayList<String>();
    }

    public MediaStoreScanScanner addPath(String path) {
        // Empty paths, paths outside SDCARD, missing files and directories are dropped silently,
        // so performScan may then do nothing.
        if (!TextUtils.isEmpty(path) && isOnSDCard(path)
                && new File(path).exists() && new File(path).isFile()) {
            mPaths.add(path);
        }
        return this;
    }

    public MediaStoreScanScanner addPath(String dir, String fileName) {
        // Joins with the platform separator without checking whether dir already ends with one.
        return addPath(dir + File.separatorChar + fileName);
    }

    public void performScan() {
        // With no paths, no connection is made, since no completion callback would ever come to
        // disconnect it.
        if (!mPaths.isEmpty())
            mMs.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        synchronized (this) {
            // The reset uses the same lock as the increment in onScanCompleted.
            mScanned = 0;
        }
        for (String path : mPaths) {
            // A null MIME type lets the scanner infer the type from the file extension.
            mMs.scanFile(path, null);

        }
    }

    public void onScanCompleted(String path, Uri uri) {
        synchronized (this) {
            // With 3 paths, the third callback brings the count to 3 and closes the connection.
            if (++mScanned >= mPaths.size())
                mMs.disconnect();
        }
    }

    /**
     * Example: with /a an existing directory, ["/a/b.txt", "/a"] is corrected to ["/a/b.txt",
     * "/a/"], sorted to ["/a/", "/a/b.txt"], and the file is removed as covered, giving ["/a/"].
     */
    public static ArrayList<String> minimize(ArrayList<String> paths) {
        ArrayList<String> result = new ArrayList<String>();

        for (String path : paths) {
            // correct adds a trailing separator to existing directories, which is the only mark
            // isDirectory checks; a directory that does not exist gets no separator and does not
            // count as one.
            result.add(correct(path));
        }

        result = sortLength(result);
        // Going from the longest path down means removing index i never shifts entries still to be
        // visited; sorting shortest first puts any covering directory at a lower index.
        for (int i = result.size() - 1; i >= 0; i--) {
            String path1 = result.get(i);
            boolean broken = false;
            for (int j = i - 1; j >= 0; j--) {
                String path2 = result.get(j);
                if (isDirectory(path2) && path1.startsWith(path2)) {
                    broken = true;
                    break;
                }
            }
            if (broken)
                result.remove(i);
        }

        return result;
    }

    private static String correct(String path) {
        return (new File(path).isDirectory() && lastChar(path) != File.separatorChar) ? path + File.separatorChar
                : path;
    }

    private static ArrayList<String> sortLength(ArrayList<String> paths) {
        Collections.sort(paths, new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                // Lengths are never negative, so the subtraction cannot overflow.
                return lhs.length() - rhs.length();
            }
        });
        return paths;
    }

    private static boolean isDirectory(String path) {
        return lastChar(path) == File.separatorChar;
    }

    private static char lastChar(String path) {
        // An empty or null path gives '\0', which never equals the separator.
        return TextUtils.isEmpty(path) ? '\0' : path.charAt(path.length() - 1);
    }

    public static boolean isOnSDCard(String path) {
        // Requires a leading separator and a plain string-prefix match on SDCARD.
        return !TextUtils.isEmpty(path) && path.charAt(0) == File.separatorChar
                && path.startsWith(SDCARD);
    }
}
