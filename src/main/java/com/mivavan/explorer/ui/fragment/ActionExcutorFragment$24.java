/*
 * Builds two lookup tables that turn the ordinal of a ProtocolType or ACTION constant into a
 * small, fixed case number starting at 1. Both arrays are filled once, during the class's static
 * initialization. The ProtocolType table is filled through its field initializer, then the ACTION
 * table inside the static block. Each assignment sits in its own try block, so a missing constant
 * leaves only its own slot at 0 while every other entry is still filled. Nothing in the class
 * writes to either table after initialization.
 */
package com.mivavan.explorer.ui.fragment;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.ProtocolType;

class ActionExcutorFragment$24 {
    /**
     * Sized from ProtocolType.values() at class initialization, so it always has one slot per
     * constant present at runtime. Only FILE (1) and MIVAVAN (2) get case numbers; every other
     * protocol stays 0.
     */
    static final int[] $SwitchMap$com$mivavan$explorer$core$ProtocolType = new int[ProtocolType.values().length];
    /**
     * Left unassigned here and set exactly once in the static block below. A blank static final
     * must be definitely assigned there, so a second assignment, or moving this one inside a try
     * block, would not compile.
     */
    static final int[] $SwitchMap$com$mivavan$explorer$core$ACTION;

    static {
        // A reference to an enum constant that no longer exists in the loaded enum class throws
        // NoSuchFieldError at run time. Catching it per entry keeps that slot at 0, which is no
        // case number, and lets class initialization finish instead of failing.
        try {
            $SwitchMap$com$mivavan$explorer$core$ProtocolType[ProtocolType.FILE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        // MIVAVAN gets 2 regardless of where it is declared in ProtocolType: if it were the fifth
        // constant, index 4 would hold 2, and a lookup with MIVAVAN.ordinal() would return 2.
        try {
            $SwitchMap$com$mivavan$explorer$core$ProtocolType[ProtocolType.MIVAVAN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Created only after the ProtocolType entries are in place, because statements in the
        // static block run top to bottom. Its length follows ACTION.values() as loaded, so adding
        // constants to ACTION never pushes an ordinal past the end of the array; any constant
        // without an assignment below reads 0.
        $SwitchMap$com$mivavan$explorer$core$ACTION = new int[ACTION.values().length];
        try {
            // Case numbers follow the order of these statements, from 1 for PASTE up to 55 for
            // PLAY_SLIDESHOW, not the declaration order in ACTION. For example, if PASTE had
            // ordinal 10, index 10 would hold 1.
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.PASTE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.SEND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.OPEN_WITH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.VIEW_AS_TEXT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.VIEW_AS_IMAGE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.VIEW_AS_AUDIO.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.VIEW_AS_VIDEO.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.VIEW_AS_COMPRESS.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.VIEW_AS_SQLITE.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.EDIT_TEXT.ordinal()] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.BROWSE.ordinal()] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.BROWSE_PARENT.ordinal()] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.PROPERTIES.ordinal()] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.VIEW_AS.ordinal()] = 14;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.REFRESH.ordinal()] = 15;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.SEARCH.ordinal()] = 16;
        } catch (NoSuchFieldError e) {
        }
        try {
            // The numbers run from 1 to 55 without gaps, each used once. Inserting a new entry in
            // the middle would shift every later number, so anything that compares against these
            // values has to change with it.
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.CHECKSUM.ordinal()] = 17;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.SET_WALLPAPER.ordinal()] = 18;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.SET_RINGTONE.ordinal()] = 19;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.SET_STARTUP.ordinal()] = 20;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.CREATE_SHORTCUT.ordinal()] = 21;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.VIEW_FULLSCREEN.ordinal()] = 22;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.CREATE_NEW_PROFILE.ordinal()] = 23;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.CREATE_NEW_CLOUD.ordinal()] = 24;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.EDIT_PROFILE.ordinal()] = 25;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.DELETE_PROFILE.ordinal()] = 26;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.CHANGE_MODE.ordinal()] = 27;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.REMOUNT.ordinal()] = 28;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.BROWSE_DATA.ordinal()] = 29;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.BROWSER_APK.ordinal()] = 30;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.VIEW_INFO.ordinal()] = 31;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Each entry is independent of the others. If UNINSTALL were absent, its ordinal could
            // not be read, no slot would be written for it, and the assignments that follow would
            // still run.
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.UNINSTALL.ordinal()] = 32;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.CREATE_NEW_PLAYLIST.ordinal()] = 33;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.ZIP.ordinal()] = 34;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.EXTRACT_TO.ordinal()] = 35;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.EXTRACT_HERE.ordinal()] = 36;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.EXTRACT_AND_CREATE_FOLDER.ordinal()] = 37;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.CREATE_DIRECTORY.ordinal()] = 38;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.RENAME.ordinal()] = 39;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.DELETE.ordinal()] = 40;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.COPY.ordinal()] = 41;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.CUT.ordinal()] = 42;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.DOWNLOAD.ordinal()] = 43;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.ADD_TO_TEMP.ordinal()] = 44;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.REMOVE_TEMP.ordinal()] = 45;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.CLEAR_TEMP.ordinal()] = 46;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.ADD_BOOKMARK.ordinal()] = 47;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.REMOVE_BOOKMARK.ordinal()] = 48;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.CLEAR_BOOKMARK.ordinal()] = 49;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.COPY_APK.ordinal()] = 50;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.COPY_APP_DATA.ordinal()] = 51;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.ADD_TO_CONTENT_PLAYLIST.ordinal()] = 52;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.PLAY_MUSIC.ordinal()] = 53;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.ADD_TO_PLAYLIST.ordinal()] = 54;
        } catch (NoSuchFieldError e) {
        }
        try {
            // This is the last entry, 55. Any ACTION constant not listed above keeps 0, the
            // default for a new int array, so a lookup for it yields a value that no case number
            // here uses.
            $SwitchMap$com$mivavan$explorer$core$ACTION[ACTION.PLAY_SLIDESHOW.ordinal()] = 55;
        } catch (NoSuchFieldError e) {
        }
    }
}
