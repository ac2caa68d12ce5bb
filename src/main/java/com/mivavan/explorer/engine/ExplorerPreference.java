/*
 * Static getters and setters over the app's stored settings: theme, start and download folders,
 * layouts, sort and view options, text encoding and first-run flags. Most values go through
 * PrefUtils under keys read from string resources, and each getter supplies its own default when
 * nothing is stored. Sort order, sort type and view style are stored as integer strings and parsed
 * back. Dialog and drawer themes are derived from the stored main theme, and the text viewer size
 * lives in the default SharedPreferences under a fixed key.
 */
package com.mivavan.explorer.engine;

import com.mivavan.explorer.utils.ResourceHelper;
import android.content.Context;
import android.preference.PreferenceManager;
import android.os.Environment;
import android.text.TextUtils;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ExplorerCorePreference;
import com.mivavan.explorer.core.util.PrefUtils;
import com.mivavan.explorer.utils.ResourceHelper.Themes;

public class ExplorerPreference extends ExplorerCorePreference {
    /**
     * A literal key, unlike the others, which come from string resources.
     */
    private static final String VIEWER_TEXT_TEXTSIZE_KEY = "viewer.text.textsize";

    /**
     * Maps the stored main theme to its dialog counterpart; any unmatched id, including the
     * default ThemeLight, gives ThemeDialogLight.
     */
    public static int getDialogThemeResId(Context context) {
        int resId = getThemeResId(context);
        return resId == R.style.ThemeAndroid ? R.style.ThemeDialogAndroid : resId == R.style.ThemeDark ? R.style.ThemeDialogDark : resId == R.style.ThemeDarkOld ? R.style.ThemeDialogDarkOld : resId == R.style.ThemeLeather ? R.style.ThemeDialogLeather : resId == R.style.ThemePurple ? R.style.ThemeDialogPurple : resId == R.style.ThemeBlue ? R.style.ThemeDialogBlue : R.style.ThemeDialogLight;
    }

    public static String getDownloadDirPath(Context context) {
        // Defaults to "download" under the external storage root. For example, a root of
        // /storage/emulated/0 gives /storage/emulated/0/download.
        return PrefUtils.getStringPreference(context, context.getString(R.string.pref_key_download_folder), Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "download");
    }

    /**
     * Same mapping as the dialog theme but to drawer styles; anything unmatched gets
     * ThemeDrawerLight.
     */
    public static int getDrawerThemeResId(Context context) {
        int resId = getThemeResId(context);
        return resId == R.style.ThemeAndroid ? R.style.ThemeDrawerAndroid : resId == R.style.ThemeDark ? R.style.ThemeDrawerDark : resId == R.style.ThemeDarkOld ? R.style.ThemeDrawerDarkOld : resId == R.style.ThemeLeather ? R.style.ThemeDrawerLeather : resId == R.style.ThemePurple ? R.style.ThemeDrawerPurple : resId == R.style.ThemeBlue ? R.style.ThemeDrawerBlue : R.style.ThemeDrawerLight;
    }

    /**
     * Falls back to the default_land_layout resource string when nothing is stored; the portrait
     * getter below does the same with default_port_layout.
     */
    public static String getLandscapeLayout(Context context) {
        return PrefUtils.getStringPreference(context, context.getString(R.string.pref_key_layout_landscape), context.getString(R.string.default_land_layout));
    }

    public static String getPoitraitLayout(Context context) {
        return PrefUtils.getStringPreference(context, context.getString(R.string.pref_key_layout_portrait), context.getString(R.string.default_port_layout));
    }

    public static boolean getShowHidden(Context context) {
        // Off by default; setShowHidden writes the same key.
        return PrefUtils.getBooleanPreference(context, context.getString(R.string.pref_key_show_hidden), false);
    }

    public static boolean getSortFolderFirst(Context context) {
        return PrefUtils.getBooleanPreference(context, context.getString(R.string.pref_key_set_sort_folder_first), true);
    }

    /**
     * True means ascending: nothing stored, or 1001, gives true, and 1002 gives false. Stored text
     * that is not an integer makes parseInt throw NumberFormatException.
     */
    public static boolean getSortOrder(Context context) {
        String sort = PrefUtils.getStringPreference(context, context.getString(R.string.pref_key_set_sort_order), null);
        return TextUtils.isEmpty(sort) || Integer.parseInt(sort) == 1001;
    }

    public static int getSortType(Context context) {
        String sort = PrefUtils.getStringPreference(context, context.getString(R.string.pref_key_set_sort), null);
        // Defaults to 101 when unset. Otherwise the stored string is parsed, with the same
        // NumberFormatException on non-numeric text.
        return TextUtils.isEmpty(sort) ? 101 : Integer.parseInt(sort);
    }

    public static String getStartUpDirPath(Context context) {
        return PrefUtils.getStringPreference(context, context.getString(R.string.pref_key_home_folder), Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static String getTextEncoding(Context context) {
        // Falls back to the encoding name UTF8.
        return PrefUtils.getStringPreference(context, context.getString(R.string.pref_key_text_encoding), "UTF8");
    }

    public static int getThemeResId(Context context) {
        // Stored as a style resource id. The default, ThemeLight, is not listed in the dialog and
        // drawer mappings, so it reaches their light fallbacks.
        return PrefUtils.getIntPreference(context, context.getString(R.string.pref_key_theme), R.style.ThemeLight);
    }

    public static int getViewStyle(Context context) {
        String style = PrefUtils.getStringPreference(context, context.getString(R.string.pref_key_view_style), null);
        // Defaults to 204 when unset; stored as a string like the sort type.
        return TextUtils.isEmpty(style) ? 204 : Integer.parseInt(style);
    }

    public static boolean isFirstRun(Context context) {
        // Reads true until setFirstRun stores false.
        return PrefUtils.getBooleanPreference(context, context.getString(R.string.pref_key_first_run), true);
    }

    public static boolean isQuickConfigChangeEnable(Context context) {
        return PrefUtils.getBooleanPreference(context, context.getString(R.string.pref_key_quick_style_change), true);
    }

    /**
     * Storing the theme and clearing the ResourceHelper.Themes cache belong together; writing the
     * preference directly skips the clear.
     */
    public static void setAppTheme(Context context, int theme) {
        PrefUtils.setIntPreference(context, context.getString(R.string.pref_key_theme), theme);
        ResourceHelper.Themes.clearCache();
    }

    public static void setFirstRun(Context context, boolean isFirstRun) {
        PrefUtils.setBooleanPreference(context, context.getString(R.string.pref_key_first_run), isFirstRun);
    }

    public static void setLandscapeLayout(Context context, String layout) {
        PrefUtils.setStringPreference(context, context.getString(R.string.pref_key_layout_landscape), layout);
    }

    public static void setPdfLibInstalled(Context context, boolean installed) {
        PrefUtils.setBooleanPreference(context, context.getString(R.string.pref_key_lib_pdf_installed), installed);
    }

    public static void setPoitraitLayout(Context context, String layout) {
        PrefUtils.setStringPreference(context, context.getString(R.string.pref_key_layout_portrait), layout);
    }

    public static void setShowFilterBar(Context context, boolean visible) {
        PrefUtils.setBooleanPreference(context, context.getString(R.string.pref_key_filter_visible), visible);
    }

    public static void setTiffLibInstalled(Context context, boolean installed) {
        PrefUtils.setBooleanPreference(context, context.getString(R.string.pref_key_lib_tiff_installed), installed);
    }

    public static void setShowHidden(Context context, boolean showHidden) {
        PrefUtils.setBooleanPreference(context, context.getString(R.string.pref_key_show_hidden), showHidden);
    }

    public static void setSortFolderFirst(Context context, boolean sort) {
        PrefUtils.setBooleanPreference(context, context.getString(R.string.pref_key_set_sort_folder_first), sort);
    }

    public static void setSortOrder(Context context, boolean asc) {
        // Writes the codes getSortOrder reads back: 1001 for ascending, 1002 otherwise.
        PrefUtils.setStringPreference(context, context.getString(R.string.pref_key_set_sort_order), Integer.toString(asc ? 1001 : 1002));
    }

    public static void setSortType(Context context, int sort) {
        // Kept as a string so getSortType can parse it back; setViewStyle does the same for the
        // view style.
        PrefUtils.setStringPreference(context, context.getString(R.string.pref_key_set_sort), Integer.toString(sort));
    }

    public static void setStartUpDirPath(Context context, String dirPath) {
        PrefUtils.setStringPreference(context, context.getString(R.string.pref_key_home_folder), dirPath);
    }

    public static void setTextEncoding(Context context, String path) {
        PrefUtils.setStringPreference(context, context.getString(R.string.pref_key_text_encoding), path);
    }

    public static void setViewStyle(Context context, int style) {
        PrefUtils.setStringPreference(context, context.getString(R.string.pref_key_view_style), Integer.toString(style));
    }

    public static boolean shouldShowFilterBar(Context context) {
        // Hidden by default.
        return PrefUtils.getBooleanPreference(context, context.getString(R.string.pref_key_filter_visible), false);
    }

    public static boolean showStartUpTips(Context context) {
        return PrefUtils.getBooleanPreference(context, context.getString(R.string.pref_key_show_startup_tip), true);
    }

    /**
     * The text viewer's text size, in scaled pixels as setTextSize takes it.
     */
    public static float getTextViewerTextSize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(VIEWER_TEXT_TEXTSIZE_KEY, 14f);
    }

    public static void setTextViewerTextSize(Context context, float size) {
        // commit writes synchronously on the calling thread, and its success result is discarded.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(VIEWER_TEXT_TEXTSIZE_KEY, size).commit();
    }
}
