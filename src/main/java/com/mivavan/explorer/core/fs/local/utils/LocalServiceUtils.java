/*
 * Converts a ten-character ls-style permission string into a four-digit mode string whose first
 * digit holds the setuid, setgid and sticky bits.
 */
package com.mivavan.explorer.core.fs.local.utils;

import java.util.Locale;

public class LocalServiceUtils {
    public static String getPermissionHex(String permission) {
        String ret = null;
        // Any other length, e.g. a nine-character string without the type flag, returns null;
        // index 0 is never read.
        if (permission.length() != 10) {
            return ret;
        }
        int owner = 0;
        if (permission.charAt(1) == 'r') {
            owner += 4;
        }
        if (permission.charAt(2) == 'w') {
            owner += 2;
        }
        int sgid = 0;
        // Lowercase s means the special bit plus execute, uppercase S the special bit without
        // execute; the owner slot adds 4 to the first digit, the group slot adds 2, and t or T in
        // the world slot adds 1.
        switch (permission.charAt(3)) {
            case 's':
                owner += 1;
                sgid += 4;
                break;
            case 'S':
                sgid += 4;
                break;
            case 'x':
                owner += 1;
                break;
        }
        int group = 0;
        if (permission.charAt(4) == 'r') {
            group += 4;
        }
        if (permission.charAt(5) == 'w') {
            group += 2;
        }

        switch (permission.charAt(6)) {
            case 's':
                group += 1;
                sgid += 2;
                break;
            case 'S':
                sgid += 2;
                break;
            case 'x':
                group += 1;
                break;
        }
        int world = 0;
        if (permission.charAt(7) == 'r') {
            world += 4;
        }
        if (permission.charAt(8) == 'w') {
            world += 2;
        }

        switch (permission.charAt(9)) {
            case 't':
                sgid += 1;
                world += 1;
                break;
            case 'T':
                sgid += 1;
                break;
            case 'x':
                world += 1;
                break;
        }
        // e.g. "-rwsr-xr-x" gives 4 for the special digit, 7 for owner, 5 for group and 5 for
        // world, so "4755".
        ret = String.format(Locale.US,"%d%d%d%d", sgid, owner, group, world);
        return ret;
    }
}
