/*
 * Enumerates the operations the explorer can request. Each constant takes a numeric code that the
 * constructor discards, so only the name identifies an action. Each constant also holds a mutable
 * direct flag. Enum constants are single shared instances, so setting the flag through one
 * reference changes it for every user of that constant.
 */
package com.mivavan.explorer.core;

public enum ACTION {
    // Normal action
    DELETE(0),
    RENAME(1),
    COPY(2),
    CUT(3),
    PASTE(4),
    ZIP(5),
    CREATE_DIRECTORY(6),
    CHANGE_MODE(7),
    REMOUNT(8),
    COPY_APP_DATA(9),
    COPY_APK(10),

    EXTRACT_TO(10),
    EXTRACT_HERE(11),
    EXTRACT_AND_CREATE_FOLDER(12),

    // Music
    CREATE_NEW_PLAYLIST(101),
    PLAY_MUSIC(102),
    ADD_TO_PLAYLIST(103),

    // Image
    PLAY_SLIDESHOW(104),
    ADD_TO_CONTENT_PLAYLIST(201),

    // View
    REFRESH(301),
    SEARCH(302),
    BROWSE(303),
    BROWSE_PARENT(304),
    VIEW_FULLSCREEN(305),
    VIEW_AS(306),
    VIEW_AS_TEXT(307),
    VIEW_AS_IMAGE(308),
    VIEW_AS_AUDIO(309),
    VIEW_AS_VIDEO(310),
    CHECKSUM(311), VIEW_AS_COMPRESS(312), VIEW_AS_SQLITE(313), OPEN_WITH(314), EDIT_TEXT(315), DOWNLOAD(316),

    // Application
    BROWSE_DATA(401),
    BROWSER_APK(402),
    VIEW_INFO(403), UNINSTALL(404),

    SEND(501),
    PROPERTIES(502),
    SET_STARTUP(503),
    SET_RINGTONE(504),
    SET_WALLPAPER(505),
    ADD_TO_TEMP(506),
    CLEAR_TEMP(507),
    REMOVE_TEMP(508),
    CREATE_NEW_PROFILE(509), CREATE_NEW_CLOUD(510), CREATE_SHORTCUT(511),

    ADD_BOOKMARK(512), REMOVE_BOOKMARK(513), CLEAR_BOOKMARK(514),

    SHOW_MULTI_CHOICE(515),

    EDIT_PROFILE(516), DELETE_PROFILE(517);

    // The code is not stored
    ACTION(int code) {
    }

    /**
     * Looks a constant up by its exact name through valueOf. An unknown or differently cased name
     * throws IllegalArgumentException, and null throws NullPointerException.
     */
    public static ACTION create(String code) {
        return ACTION.valueOf(code);
    }

    public boolean isDirect() {
        return isDirect;
    }

    /**
     * Both setters change the shared constant and return it, so a call can be chained, e.g.
     * ACTION.COPY.nonDirect().isDirect() yields false.
     */
    public ACTION nonDirect() {
        isDirect = false;
        return this;
    }

    public ACTION setDirect() {
        isDirect = true;
        return this;
    }

    private boolean isDirect = false;
}
