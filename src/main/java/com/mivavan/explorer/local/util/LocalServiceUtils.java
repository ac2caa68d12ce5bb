/*
 * Builds temporary cache file names from the current time in milliseconds, and turns a
 * ten-character permission string into four permission digits.
 */
package com.mivavan.explorer.local.util;

import com.mivavan.explorercore.CoreApplication;

import java.io.File;
import java.io.IOException;

public class LocalServiceUtils {
    public static String createNewCacheFilePath(){
        return CoreApplication.getCacheDirPath() + File.separator + "temp_" + System.currentTimeMillis();
    }

    /**
     * Creates the file on disk and returns it, or returns null when creation throws IOException.
     */
    public static File createEmptyCacheFile(){
        File file = new File(CoreApplication.getCacheDirPath(), "temp_" + System.currentTimeMillis());
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Expects strings like "-rwsr-xr-x" and returns null for any other length. The digits are
     * special bits, owner, group and other. For that example the owner gets 4+2, then 's' adds 4
     * to the special digit and falls through to add the execute 1, so the result is "4755".
     */
    public static String getPermissionHex(String permission){
        String result = null;
        if (permission.length() == 10) {
            int r = 0, u = 0, g = 0, o = 0;

            // owner
            if (permission.charAt(1) == 'r')
                u += 4;
            if (permission.charAt(2) == 'w')
                u += 2;

            switch (permission.charAt(3)) {
                case 's':
                    r += 4;
                case 'x':
                    u += 1;
                    break;
                // Upper-case S sets the special bit without falling into the execute case.
                case 'S':
                    r += 4;
                    break;
            }

            // group
            if (permission.charAt(4) == 'r')
                g += 4;
            if (permission.charAt(5) == 'w')
                g += 2;
            switch (permission.charAt(6)) {
                case 's':
                    r += 2;
                case 'x':
                    g += 1;
                    break;
                case 'S':
                    r += 2;
                    break;
            }

            // other
            if (permission.charAt(7) == 'r')
                o += 4;
            if (permission.charAt(8) == 'w')
                o += 2;
            // For the other class, t and T add 1 to the special digit, following the same
            // fall-through rule.
            switch (permission.charAt(9)) {
                case 't':
                    r += 1;
                case 'x':
                    o += 1;
                    break;
                case 'T':
                    r += 1;
                    break;
            }

            result = String.format("%d%d%d%d", r, u, g, o);
        }
        return result;
    }
}
