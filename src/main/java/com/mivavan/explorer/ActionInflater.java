/*
 * Turns each ACTION value into the text and icon shown for it, with a label from string resources
 * and a drawable resource id. The two static lookups share no state and can be called in any
 * order. getLabel needs a Context to resolve strings and falls back to the enum constant's name
 * when an action has no label. getIconResId returns 0 for actions that get no icon. Several
 * actions share one label or icon, so a change to a shared resource affects every action mapped to
 * it.
 */
package com.mivavan.explorer;

import android.content.Context;

import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;

public class ActionInflater {
    /**
     * Resolves the label with one switch over the action, and a null action throws
     * NullPointerException at the switch. The entries varargs are read only for
     * EXTRACT_AND_CREATE_FOLDER, so every other action may be passed with no entries at all.
     * EXTRACT_AND_CREATE_FOLDER needs at least one entry, or entries[0] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getLabel(Context context, ACTION action, ExplorerEntry... entries) {
        switch (action) {
            case CUT:
                return context.getString(R.string.cut);
            case COPY:
                return context.getString(R.string.copy);
            case DELETE:
                return context.getString(R.string.delete);
            case ZIP:
                return context.getString(R.string.zip);
            case ADD_BOOKMARK:
                return context.getString(R.string.add_bookmark);
            case SEND:
                return context.getString(R.string.send);
            case SEARCH:
                return context.getString(R.string.search);
            case PROPERTIES:
                return context.getString(R.string.properties);
            case RENAME:
                return context.getString(R.string.rename);
            case CREATE_DIRECTORY:
                return context.getString(R.string.create_dir);
            case SET_STARTUP:
                return context.getString(R.string.set_to_startup);
            case REFRESH:
                return context.getString(R.string.refresh);
            case EDIT_TEXT:
                return context.getString(R.string.edit);
            case VIEW_FULLSCREEN:
                return context.getString(R.string.view_fullscreen);
            case VIEW_AS_AUDIO:
                return context.getString(R.string.audio);
            // VIEW_AS_COMPRESS reuses the same zip label as ZIP, so the two show the same text.
            case VIEW_AS_COMPRESS:
                return context.getString(R.string.zip);
            case VIEW_AS_IMAGE:
                return context.getString(R.string.image);
            case VIEW_AS_TEXT:
                return context.getString(R.string.text);
            case VIEW_AS_VIDEO:
                return context.getString(R.string.video);
            case VIEW_AS_SQLITE:
                return context.getString(R.string.sqlite_db);
            case CLEAR_BOOKMARK:
                return context.getString(R.string.clear_bookmark);
            case ADD_TO_PLAYLIST:
                return context.getString(R.string.add_to_playlist);
            case ADD_TO_TEMP:
                return context.getString(R.string.add_to_temp);
            case REMOVE_BOOKMARK:
                return context.getString(R.string.delete_bookmark);
            case REMOVE_TEMP:
                return context.getString(R.string.delete_temp);
            case CLEAR_TEMP:
                return context.getString(R.string.clear_temps);
            case OPEN_WITH:
                return context.getString(R.string.open_with);
            case SET_WALLPAPER:
                return context.getString(R.string.set_to_wallpaper);
            case CHANGE_MODE:
                return context.getString(R.string.change_mode);
            case REMOUNT:
                return context.getString(R.string.remount);
            case EXTRACT_TO:
                return context.getString(R.string.extract);
            case EXTRACT_HERE:
                return context.getString(R.string.extract_here);
            case CHECKSUM:
                return context.getString(R.string.checksum);
            case EXTRACT_AND_CREATE_FOLDER:
                // The only formatted label: the first entry's getNameWithoutExtension() result
                // fills the extract_to_ format argument. If that call returns "photos", the
                // placeholder in extract_to_ receives "photos". Any extra entries are ignored.
                return context.getString(R.string.extract_to_, entries[0].getNameWithoutExtension());
            case BROWSE_DATA: {
                return context.getString(R.string.browse_data);
            }
            case PLAY_MUSIC:
                return context.getString(R.string.play_music);
            case DOWNLOAD:
                return context.getString(R.string.download);
            case VIEW_AS:
                return context.getString(R.string.view_as);
            case BROWSER_APK:
                return context.getString(R.string.browse_apk);
            case BROWSE:
                return context.getString(R.string.browse);
            case BROWSE_PARENT:
                return context.getString(R.string.browse_parent);
            case COPY_APK:
                return context.getString(R.string.copy_apk);
            case COPY_APP_DATA:
                return context.getString(R.string.copy_app_data);
            case VIEW_INFO:
                return context.getString(R.string.view_app_info);
            case UNINSTALL:
                return context.getString(R.string.uninstall);
            case PLAY_SLIDESHOW:
                return context.getString(R.string.view_images);
            case CREATE_NEW_PLAYLIST:
                return context.getString(R.string.create_new);
            case DELETE_PROFILE:
                return context.getString(R.string.delete_profile);
            case EDIT_PROFILE:
                return context.getString(R.string.edit_profile);
            // CREATE_NEW_CLOUD falls through to CREATE_NEW_PROFILE, so both get the
            // create_new_connection label.
            case CREATE_NEW_CLOUD:
            case CREATE_NEW_PROFILE:
                return context.getString(R.string.create_new_connection);
            case CREATE_SHORTCUT:
                return context.getString(R.string.create_shortcut);
            // PASTE, SET_RINGTONE and SHOW_MULTI_CHOICE have no string resource here. Like any
            // constant not listed above, they return the raw enum name, so PASTE is labelled
            // "PASTE".
            case PASTE:
            case SET_RINGTONE:
            case SHOW_MULTI_CHOICE:
            default:
                return action.name();
        }

    }

    /**
     * Maps an action to a drawable id through one switch; a null action throws
     * NullPointerException at the switch. Related actions share icons: for example COPY,
     * COPY_APP_DATA and COPY_APK all return ic_action_copy.
     */
    public static
    int getIconResId(ACTION action) {
        switch (action) {
            case COPY:
            case COPY_APP_DATA:
            case COPY_APK:
                return R.drawable.ic_action_copy;
            case DELETE:
            case DELETE_PROFILE:
                return R.drawable.ic_action_delete;
            case CUT:
                return R.drawable.ic_action_cut;
            case ZIP:
                return R.drawable.ic_action_zip;
            case ADD_BOOKMARK:
                return R.drawable.ic_action_bookmark;
            case SEND:
                return R.drawable.ic_action_send;
            case SEARCH:
                return R.drawable.ic_action_search;
            case PROPERTIES:
                return R.drawable.ic_action_properties;
            case RENAME:
                return R.drawable.ic_action_edit;
            case CREATE_DIRECTORY:
            case CREATE_NEW_CLOUD:
            case CREATE_NEW_PROFILE:
                return R.drawable.ic_action_new;
            case SET_STARTUP:
                return R.drawable.ic_action_home;
            case REFRESH:
                return R.drawable.ic_action_refresh;
            case EDIT_TEXT:
            case EDIT_PROFILE:
                return R.drawable.ic_action_edit;
            case VIEW_FULLSCREEN:
                return R.drawable.ic_action_full_screen;
            // Clearing or removing bookmarks and temp entries reuses the delete icon, as do
            // DELETE, DELETE_PROFILE and UNINSTALL.
            case CLEAR_BOOKMARK:
            case REMOVE_BOOKMARK:
            case REMOVE_TEMP:
            case CLEAR_TEMP:
                return R.drawable.ic_action_delete;
            case ADD_TO_PLAYLIST:
            case PLAY_MUSIC:
                return R.drawable.ic_action_play;
            case ADD_TO_TEMP:
                return R.drawable.ic_action_temp;
            case SET_WALLPAPER:
                return R.drawable.ic_action_picture;
            case CHANGE_MODE:
            case REMOUNT:
                return R.drawable.ic_action_change_permission;
            case EXTRACT_AND_CREATE_FOLDER:
            case EXTRACT_TO:
            case EXTRACT_HERE:
                return R.drawable.ic_action_extract;
            case BROWSE_DATA:
            case BROWSE_PARENT:
            case BROWSE:
                return R.drawable.ic_action_browse;
            case VIEW_INFO:
                return R.drawable.ic_action_properties;
            case SHOW_MULTI_CHOICE:
                return R.drawable.ic_action_select_all;
            case DOWNLOAD:
                return R.drawable.ic_action_download;
            case UNINSTALL:
                return R.drawable.ic_action_delete;
            case PLAY_SLIDESHOW:
                return R.drawable.ic_action_picture;
            case CREATE_NEW_PLAYLIST:
                return R.drawable.ic_action_new;
            case VIEW_AS_AUDIO:
            case VIEW_AS_COMPRESS:
            case VIEW_AS_IMAGE:
            case VIEW_AS_TEXT:
            case VIEW_AS_VIDEO:
            case VIEW_AS_SQLITE:
            case VIEW_AS:
            // CHECKSUM falls through the blank line into the OPEN_WITH group, so like the VIEW_AS
            // variants it returns 0 rather than an icon.
            case CHECKSUM:

            case OPEN_WITH:
            case PASTE:
            case SET_RINGTONE:
                return 0;
            // CREATE_SHORTCUT reuses ic_action_new, the same icon as CREATE_DIRECTORY and
            // CREATE_NEW_PLAYLIST.
            case CREATE_SHORTCUT:
                return R.drawable.ic_action_new;
        }
        // Reached for any constant the switch does not list, which also yields 0, the same value
        // returned for actions explicitly given no icon.
        return 0;
    }
}
