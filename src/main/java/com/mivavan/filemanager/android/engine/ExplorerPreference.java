/*
 * Holds the file manager's user settings as one shared object. The constructor binds a typed
 * preference wrapper to each setting key read from string resources, and the getters and setters
 * read or write through those wrappers, each supplying its own default. Sort type, sort order,
 * view style and back-key action are kept as decimal strings and parsed to the int codes declared
 * here. The clock flag and the root check are cached in fields rather than read on each call.
 * Static title helpers turn the int codes back into display strings.
 */
package com.mivavan.filemanager.android.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.mivavan.common.pref.MCBooleanPreference;
import com.mivavan.common.pref.MCIntegerPreference;
import com.mivavan.common.pref.MCStringPreference;
import com.mivavan.explorer.local.root.ShellInterface;
import com.mivavan.filemanager.R;

@SuppressWarnings("unused")
public class ExplorerPreference {
	/**
	 * View style codes, stored as strings by setViewStyle and turned into labels by getViewTitle.
	 */
	public static final int PREF_VIEW_BY_LIST_SIMPLE = 201;
	public static final int PREF_VIEW_BY_LIST_ADVANCE = 202;
	public static final int PREF_VIEW_BY_LIST_COMPACT = 203;
	public static final int PREF_VIEW_BY_ICON_GRID = 204;
	public static final int PREF_VIEW_BY_THUMBNAIL = 205;

	/**
	 * Sort order codes; getSortOrder maps 1001 to true and every other stored number to false.
	 */
	public static final int PREF_SORT_ASC = 1001;
	public static final int PREF_SORT_DESC = 1002;

	/**
	 * Back-key action codes; getBackKeyAction falls back to 303 when nothing is stored.
	 */
	public static final int PREF_BACK_KEY_EXIT = 301;
	public static final int PREF_BACK_KEY_HISTORY_BACK = 302;
	public static final int PREF_BACK_KEY_TO_PARENT = 303;

	/**
	 * Theme codes kept as an int; getTheme turns each one into a style resource.
	 */
	public static final int PREF_THEME_LIGHT = 10001;
	public static final int PREF_THEME_DARK = 10002;
	public static final int PREF_THEME_SWEET = 10003;
	public static final int PREF_THEME_ANDROID = 10004;
	public static final int PREF_THEME_PURPLE = 10005;

	/**
	 * Key read and written straight through the default SharedPreferences rather than through a
	 * wrapper field.
	 */
	public static final String VIEWER_TEXT_TEXTSIZE_KEY = "viewer.text.textsize";

	/**
	 * Default paths are built once when the class loads, from the external storage root at that
	 * moment; a root of /storage/emulated/0 gives /storage/emulated/0/download as the download
	 * default.
	 */
	public static final String PREF_DEFAULT_HOME_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static final String PREF_DEFAULT_DOWNLOAD_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/download";
	public static final String PREF_DEFAULT_CACHE_DIR = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/MivaVanExplorer/.Cache";

	/**
	 * Cached copy of the show-clock setting, filled in the constructor and by reLoad and returned
	 * by shouldShowClock.
	 */
	private boolean mShowClock = false;
	/**
	 * Answer of the su check and whether it has run yet; isRooted fills both on its first call.
	 */
	private boolean mIsRooted = false;
	private boolean rootTested = false;

	private Context mContext;
	private MCStringPreference mStartUpDirPref;
	private MCStringPreference mDownloadDirPref;
	private MCStringPreference mSortTypePref;
	private MCStringPreference mSortOrderPref;
	private MCStringPreference mViewStylePref;

	private MCBooleanPreference mShowHiddenPref;
	private MCBooleanPreference mRememberConfigPref;
	private MCBooleanPreference mRememberHomePref;

	private MCStringPreference mBackKeyActionPref;
	private MCBooleanPreference mNativeModePref;
	private MCBooleanPreference mFirstRunPref;
	private MCBooleanPreference mFilterCaseInsensitive;

	private MCStringPreference mPortraitLayout;
	private MCStringPreference mLandscapeLayout;

	private MCStringPreference mCacheDirPref;
	private MCBooleanPreference mCacheClearPref;

	private MCIntegerPreference mThemePref;

	private MCBooleanPreference mHideStatusbarPref;
	private MCBooleanPreference mHideTempbarPref;

	private MCBooleanPreference mPdfLibInstalled;
	private MCBooleanPreference mTiffLibInstalled;
	private MCBooleanPreference mNotShowLibRequired;

	private MCBooleanPreference mShowTipStartUp;

	private MCBooleanPreference mShowClockPref;
	private MCBooleanPreference mShowThumbnail;
	private MCBooleanPreference mShowFilterBar;

	private MCStringPreference mTextEncodingPref;

	/**
	 * Every wrapper is keyed by a resource string, so the context must be able to resolve this
	 * app's resources. The clock flag is read last, after its wrapper exists.
	 */
	private ExplorerPreference(Context context) {
		mContext = context;
		mStartUpDirPref = new MCStringPreference(context,
				context.getString(R.string.pref_key_home_folder));
		mDownloadDirPref = new MCStringPreference(context,
				context.getString(R.string.pref_key_download_folder));
		mSortTypePref = new MCStringPreference(context,
				context.getString(R.string.pref_key_set_sort));
		mSortOrderPref = new MCStringPreference(context,
				context.getString(R.string.pref_key_set_sort_order));
		mViewStylePref = new MCStringPreference(context,
				context.getString(R.string.pref_key_view_style));

		mShowHiddenPref = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_show_hidden));
		mRememberConfigPref = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_remember_config));
		mRememberHomePref = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_remember_home_dir));
		mBackKeyActionPref = new MCStringPreference(context,
				context.getString(R.string.pref_key_back_key_action));
		mNativeModePref = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_is_native_mode));
		mFirstRunPref = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_first_run));
		mFilterCaseInsensitive = new MCBooleanPreference(
				context,
				context.getString(R.string.pref_key_filter_case_insensitive));

		mPortraitLayout = new MCStringPreference(context,
				context.getString(R.string.pref_key_layout_portrait));
		mLandscapeLayout = new MCStringPreference(context,
				context.getString(R.string.pref_key_layout_landscape));

		mCacheDirPref = new MCStringPreference(context,
				context.getString(R.string.pref_key_cache_folder));
		mCacheClearPref = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_cache_clear));

		mThemePref = new MCIntegerPreference(context,
				context.getString(R.string.pref_key_theme));

		mHideStatusbarPref = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_hide_status_bar));
		mHideTempbarPref = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_hide_temporary_bar));

		mPdfLibInstalled = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_lib_pdf_installed));
		mTiffLibInstalled = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_lib_tiff_installed));
		mNotShowLibRequired = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_not_show_lib_required));

		mShowTipStartUp = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_show_startup_tip));

		mShowClockPref = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_show_clock));

		mShowThumbnail = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_show_thumb));

		mShowFilterBar = new MCBooleanPreference(context,
				context.getString(R.string.pref_key_filter_visible));

		// This wrapper is given the key's resource id rather than the resolved string used for the
		// others.
		mTextEncodingPref = new MCStringPreference(mContext,
				R.string.pref_key_text_encoding);

		mShowClock = mShowClockPref.getValue(false);
	}

	/**
	 * Shared instance; stays null until initializeInstance or getInstance(Context) runs.
	 */
	private static ExplorerPreference instance;

	/**
	 * Always builds a new object, replacing any earlier instance along with its cached clock and
	 * root values.
	 */
	public static void initializeInstance(Context context) {
		instance = new ExplorerPreference(context);
	}

	/**
	 * Returns null if no instance has been created yet.
	 */
	public static ExplorerPreference getInstance() {
		return instance;
	}

	/**
	 * Creates the instance on first use only; later calls ignore the context passed in.
	 */
	public static ExplorerPreference getInstance(Context context) {
		if (instance == null) {
			instance = new ExplorerPreference(context);
		}
		return instance;
	}

	/**
	 * Refreshes the cached clock flag, so a change written to the stored setting shows in
	 * shouldShowClock only after this call.
	 */
	public void reLoad() {
		mShowClock = mShowClockPref.getValue(false);
	}

	public boolean shouldShouThumbnail() {
		return mShowThumbnail.getValue(true);
	}

	public boolean shouldShowFilterBar() {
		return mShowFilterBar.getValue(false);
	}

	public void setShowFilterBar(boolean visible) {
		mShowFilterBar.setValue(visible);
	}

	public boolean shouldShowClock() {
		return mShowClock;
	}

	public boolean isFirstRun() {
		return mFirstRunPref.getValue(true);
	}

	public void setFirstRun(boolean isfirst) {
		mFirstRunPref.setValue(isfirst);

	}

	public boolean isEnableDragAndDrop() {
		return true;
	}

	/**
	 * Runs the su check once per instance and returns the cached answer afterwards, so root gained
	 * or lost later is not seen until a new instance is made.
	 */
	public boolean isRooted() {
		if (!rootTested) {
			mIsRooted = ShellInterface.isSuAvailable();
			rootTested = true;
		}
		return mIsRooted;
	}

	public boolean isNativeMode() {
		return true;
	}

	public void activeNativeMode(boolean enable) {
		mNativeModePref.setValue(enable);
	}

	/**
	 * Raw stored theme code, dark when none is stored.
	 */
	public int getThemePref() {
		return mThemePref.getValue(PREF_THEME_DARK);
	}

	public void setTheme(int themeId) {
		mThemePref.setValue(themeId);
	}

	/**
	 * Maps the stored code to a style resource; 10003 gives theme_sweet, and an unknown code such
	 * as 999 falls back to theme_dark.
	 */
	public int getTheme() {
		int themeStyle;
		switch (getThemePref()) {
		case PREF_THEME_LIGHT:
			themeStyle = R.style.theme_light;
			break;
		case PREF_THEME_DARK:
			themeStyle = R.style.theme_dark;
			break;
		case PREF_THEME_SWEET:
			themeStyle = R.style.theme_sweet;
			break;
		case PREF_THEME_ANDROID:
			themeStyle = R.style.theme_android;
			break;
		case PREF_THEME_PURPLE:
			themeStyle = R.style.theme_purple;
			break;
		default:
			themeStyle = R.style.theme_dark;
			break;
		}
		return themeStyle;
	}

	/**
	 * The default is the medium text dimension from resources, which getDimension returns already
	 * scaled to pixels for the device.
	 */
	public float getTextViewerTextSize() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		return prefs
				.getFloat(VIEWER_TEXT_TEXTSIZE_KEY, mContext.getResources()
						.getDimension(R.dimen.text_size_medium));
	}

	public void setTextViewerTextSize(float size) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(VIEWER_TEXT_TEXTSIZE_KEY, size);
		// commit writes synchronously, so the new size is stored before this method returns.
		editor.commit();
	}

	public String getStartUpDirPath() {
		return mStartUpDirPref.getValue(PREF_DEFAULT_HOME_DIR);
	}

	public void setStartUpDirPath(String path) {
		mStartUpDirPref.setValue(path);
	}

	public String getDownloadDirPath() {
		return mDownloadDirPref.getValue(PREF_DEFAULT_DOWNLOAD_DIR);
	}

	public void setDownloadDirPath(String path) {
		mDownloadDirPref.setValue(path);
	}

	public int getSortType() {
		// Stored as a string; a value that is not a number makes parseInt throw
		// NumberFormatException.
		String sort = mSortTypePref.getValue(null);
		// 101 is sort by name
		return sort == null ? 101 : Integer
				.parseInt(sort);
	}

	public void setSortType(int value) {
		mSortTypePref.setValue(Integer.toString(value));
	}

	public boolean getSortOrder() {
		String order = mSortOrderPref.getValue(null);
		// True means ascending: no stored value or 1001 gives true, while 1002 or any other number
		// gives false.
		return order == null || Integer.parseInt(order) == PREF_SORT_ASC;
	}

	/**
	 * Stores true as 1001 and false as 1002, the inverse of getSortOrder.
	 */
	public void setSortOrder(boolean order) {
		mSortOrderPref
				.setValue(Integer.toString(order ? PREF_SORT_ASC : PREF_SORT_DESC));
	}

	/**
	 * A missing value gives the icon grid (204); a non-numeric one throws from parseInt.
	 */
	public int getViewStyle() {
		String view = mViewStylePref.getValue(null);
		return view == null ? PREF_VIEW_BY_ICON_GRID : Integer.parseInt(view);
	}

	public void setViewStyle(int value) {
		mViewStylePref.setValue(Integer.toString(value));
	}

	public boolean isKeyInsensitive() {
		return mFilterCaseInsensitive.getValue(false);
	}

	public boolean getShowHidden() {
		return mShowHiddenPref.getValue(false);
	}

	public void setShowHidden(boolean show) {
		mShowHiddenPref.setValue(show);
	}

	public void setRememberConfig(boolean save) {
		mRememberConfigPref.setValue(save);
	}

	public boolean getRememberConfig() {
		return mRememberConfigPref.getValue(true);
	}

	public boolean getRememberHome() {
		return mRememberHomePref.getValue(false);
	}

	/**
	 * A missing value gives 303, move to parent; a non-numeric one throws from parseInt.
	 */
	public int getBackKeyAction() {
		String action = mBackKeyActionPref.getValue(null);
		return action == null ? PREF_BACK_KEY_TO_PARENT : Integer
				.parseInt(action);
	}

	public boolean getCacheClear() {
		return mCacheClearPref.getValue(true);
	}

	public void setCacheDir(String path) {
		mCacheDirPref.setValue(path);
	}

	/**
	 * The default layout string comes from resources and is resolved on each call.
	 */
	public String getPoitraitLayout() {
		return mPortraitLayout.getValue(mContext
				.getString(R.string.default_port_layout));
	}

	public String getLandscapeLayout() {
		return mLandscapeLayout.getValue(mContext
				.getString(R.string.default_land_layout));
	}

	public void setPoitraitLayout(String layout) {
		mPortraitLayout.setValue(layout);
	}

	public void setLandscapeLayout(String layout) {
		mLandscapeLayout.setValue(layout);
	}

	public String getCacheDir() {
		return mCacheDirPref.getValue(PREF_DEFAULT_CACHE_DIR);
	}

	/**
	 * The default comes from a boolean resource, so it can differ by device configuration.
	 */
	public boolean hideStatusBar() {
		return mHideStatusbarPref.getValue(mContext.getResources().getBoolean(
				R.bool.hide_status_bar));
	}

	public boolean hideTempBar() {
		return mHideTempbarPref.getValue(true);
	}

	public boolean isPdfLibInstalled() {
		return mPdfLibInstalled.getValue(false);
	}

	public void setPdfLibInstalled(boolean installed) {
		mPdfLibInstalled.setValue(installed);
	}

	public boolean isTiffLibInstall() {
		return mTiffLibInstalled.getValue(false);
	}

	public void setTiffLibInstalled(boolean installed) {
		mTiffLibInstalled.setValue(installed);
	}

	public boolean notShowLibRequire() {
		return mNotShowLibRequired.getValue(false);
	}

	public void setNotShowLibRequire(boolean notShow) {
		mNotShowLibRequired.setValue(notShow);
	}

	public boolean showStartUpTips() {
		return mShowTipStartUp.getValue(true);
	}

	public void setShowStartUpTips(boolean show) {
		mShowTipStartUp.setValue(show);
	}

	public String getTextEncoding() {
		// Falls back to the charset name UTF8 when nothing is stored.
		return mTextEncodingPref.getValue("UTF8");
	}

	public void setTextEncoding(String encoding) {
		mTextEncodingPref.setValue(encoding);
	}

	/**
	 * Returns a display label for a view style code, or null for any code outside 201 to 205.
	 */
	public static String getViewTitle(Context context, int view) {
		String title;
		switch (view) {
		case ExplorerPreference.PREF_VIEW_BY_LIST_SIMPLE:
			title = context.getString(R.string.by_list);
			break;
		case ExplorerPreference.PREF_VIEW_BY_LIST_ADVANCE:
			title = context.getString(R.string.by_detail_list);
			break;
		case ExplorerPreference.PREF_VIEW_BY_LIST_COMPACT:
			title = context.getString(R.string.by_compact_list);
			break;
		case ExplorerPreference.PREF_VIEW_BY_ICON_GRID:
			title = context.getString(R.string.by_icon_grid);
			break;
		case ExplorerPreference.PREF_VIEW_BY_THUMBNAIL:
			title = context.getString(R.string.by_thumbnail);
			break;

		default:
			title = null;
			break;
		}
		return title;
	}

	/**
	 * Sort codes 101 to 104 mean name, type, size and modified time; any other code yields null,
	 * so callers must handle a missing label.
	 */
	public static String getSortTitle(Context context, int sort) {
		String title;
		switch (sort) {
		case 101:
			title = context.getResources().getString(
					R.string.by_name);
			break;
		case 102:
			title = context.getResources().getString(
					R.string.by_type);
			break;
		case 103:
			title = context.getResources().getString(
					R.string.by_size);
			break;
		case 104:
			title = context.getResources().getString(
					R.string.by_modified_time);
			break;
		default:
			title = null;
			break;
		}
		return title;
	}

	public static String getSortOrderTitle(Context context, boolean asc) {
		return context.getString(asc ? R.string.asc : R.string.desc);
	}

	/**
	 * Any code other than 1001, including 0, is labelled descending.
	 */
	public static String getSortOrderTitle(Context context, int order) {
		return context.getString(order == PREF_SORT_ASC ? R.string.asc
				: R.string.desc);
	}

	/**
	 * History-back and to-parent share the move-to-parent label; unknown codes yield null.
	 */
	public static String getBackKeyActionTitle(Context context, int action) {
		String title;
		switch (action) {
		case PREF_BACK_KEY_EXIT:
			title = context.getString(R.string.exit_app);
			break;
		case PREF_BACK_KEY_HISTORY_BACK:
		case PREF_BACK_KEY_TO_PARENT:
			title = context.getString(R.string.move_to_parent);
			break;
		default:
			title = null;
			break;
		}
		return title;
	}

	/**
	 * Unknown theme codes yield null, not the dark label that getTheme falls back to.
	 */
	public static String getThemeTitle(Context context, int theme) {
		String title;
		switch (theme) {
		case PREF_THEME_DARK:
			title = context.getString(R.string.theme_dark);
			break;
		case PREF_THEME_LIGHT:
			title = context.getString(R.string.theme_light);
			break;
		case PREF_THEME_SWEET:
			title = context.getString(R.string.theme_sweet);
			break;
		case PREF_THEME_ANDROID:
			title = context.getString(R.string.theme_android);
			break;
		case PREF_THEME_PURPLE:
			title = context.getString(R.string.theme_purple);
			break;
		default:
			title = null;
			break;
		}
		return title;
	}
}
