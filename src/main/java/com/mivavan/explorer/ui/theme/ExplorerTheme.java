/*
 * Reads a theme package's items into fields and applies them to activities and views by KIND. It
 * also routes the app's own drawable ids to drawables supplied by the theme. load() must run
 * before any setup or icon call, because it sets originalTheme, the backgrounds, colors and font,
 * and picks one ResourceGetter per icon category. A mapped getter translates an app id through the
 * shared map into a theme item key, then reads that item's name from itemInfo and finds it in the
 * theme package. It falls back to the app's own drawable when any step fails. The
 * getDrawable(String) override resolves an item either as a named drawable in the theme package or
 * as a "#" color literal.
 */
package com.mivavan.explorer.ui.theme;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivavan.common.theme.ThemeException;
import com.mivavan.common.theme.ThemeManager;
import com.mivavan.common.theme.model.CustomizedTheme;
import com.mivavan.common.theme.model.ItemInfo;
import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.ExplorerPreference;
import com.mivavan.explorer.ui.view.ExplorerView;
import com.mivavan.explorer.ui.view.FilePathView;
import com.mivavan.explorer.ui.view.FilterView;
import com.mivavan.explorercore.fs.ExplorerEntry;

import java.util.HashMap;

import vn.lmchanh.lib.widget.common.VerticalTextView;
import vn.lmchanh.lib.widget.viewflow.ViewPagerCircleIndicator;

/**
 * Theme fields stay at their defaults (null, 0, false) until load() fills them, so setup calls
 * made earlier leave views unstyled or pass null backgrounds.
 */
public class ExplorerTheme extends CustomizedTheme {

	/**
	 * Pixel size of R.dimen.one_dp from the app context, set once in the constructor; it scales
	 * the file-path compound drawable padding, e.g. 7 * oneDp.
	 */
	private int oneDp;

	/**
	 * Style resource id from getThemeId, or 0 when the theme's "originalTheme" string matches none
	 * of the four base names; setup passes it to Activity.setTheme, and getIconResId uses it to
	 * choose light or dark icon variants.
	 */
	private int originalTheme;

	/**
	 * A single-method lookup that load() binds once per icon category, so getIcon, getActionIcon
	 * and the other accessors don't branch on whether the theme overrides that category.
	 */
	private interface ResourceGetter<Param, Result> {
		Result get(Param p);
	}

	/**
	 * Selects the branch in setup(View, KIND); several branches cast the view, so a TEXT kind
	 * needs a TextView, CHECK_BOX a CheckBox and PAGER_INDIC a ViewPagerCircleIndicator, or the
	 * cast throws ClassCastException.
	 */
	public enum KIND {
		TEXT,
		TEXT_SECONDARY,
		TEXT_HIGHLIGHT,
		TEXT_HEADER,
		TEXT_FILEPATH,
        TEXT_VERTICAL,
		VERTICAL_DIVIDER,
		HORIZONTAL_DIVIDER,
		LIST_DIVIDER,
		CHECK_BOX,
		RADIO_BOX,
		TEXT_BUTTON,
		BUTTON,
		COLOR_STRIP,
		ACTION_BAR,
		ACTION_PANEL,
		LIST,
		EXPANDABLE_LIST,
		DRAWER,
		FILEPATH_NORMAL,
		FILEPATH_ACTIVE,
		DROP_INDIC,
		EXPLORER_VIEW,
		PAGER_INDIC,
		DIALOG,
		VIEW_FILEPATH,
        VIEW_FILTER,
        TEXT_BUTTON_HEADER
	}

	private Drawable mainBackground;
	private Drawable mainBackgroundPort;
	private Drawable mainBackgroundLand;
	/**
	 * True only when both the landscape and portrait drawables resolved; mainBackground is then
	 * null and setupBg chooses between them by orientation.
	 */
	private boolean isDualBg;
	private Drawable subBackground;
	private Drawable fragmentHorizontalDivider;
	/**
	 * Width in pixels; 0 makes setup hide HORIZONTAL_DIVIDER views with View.GONE.
	 */
	private int fragmentHorizontalDividerWidth;
	/**
	 * Read with getInteger rather than as a dimension, so the theme's number is used directly as
	 * pixels for divider heights; 0 hides LIST_DIVIDER views.
	 */
	private int listDividerHeight;
	private int explorerTextColor;
	private int secondaryExplorerTextColor;
	private Drawable actionpanelBackground;
	private Drawable dragDropIndicBackground;
	private int explorerHighLightColor;
	private int headerTextColor;
	/**
	 * Height in pixels; 0 makes setup hide COLOR_STRIP views.
	 */
	private int colorStripHeight;
	private Drawable drawerBackground;

    /**
     * load() assigns this getter only when the theme is version 2 or later and customActionBarIcon
     * is 1.
     */
    private ResourceGetter<Integer, Drawable> mActionBarIconGetter;
	private ResourceGetter<Integer, Drawable> mActionIconGetter;
	private ResourceGetter<Integer, Drawable> mLayoutConfigIconGetter;
    private ResourceGetter<Integer, Drawable> mUiElementDrawableGetter;
    private ResourceGetter<Integer, Drawable> mIconGetter;
    
    private Typeface textFont;

    /**
     * Set by load() from the theme's integer items. customUiElement also decides whether setup
     * replaces the button drawables of check boxes and radio buttons.
     */
    public boolean customActionBarIcon = false;
    public boolean customUiElement = false;

	/**
	 * The base constructor provides mContext; theme items are not read here, only when load()
	 * runs.
	 */
	public ExplorerTheme(ThemeManager tm) throws ThemeException {
		super(tm);
        oneDp = mContext.getResources().getDimensionPixelSize(R.dimen.one_dp);
	}

	@Override
	public int load() throws ThemeException {
		// getThemeId maps the theme's base style name to a style id, giving 0 for unknown names.
		originalTheme = getThemeId(getString("originalTheme"));

		// A portrait and landscape pair takes priority. The single mainBackground is read only
		// when either one is missing, e.g. a theme with only mainBackground_port falls back to
		// mainBackground.
		mainBackgroundLand = getDrawable("mainBackground_land", null);
		mainBackgroundPort = getDrawable("mainBackground_port", null);
		if (mainBackgroundLand != null && mainBackgroundPort != null) {
			mainBackground = null;
			isDualBg = true;
		} else {
			mainBackground = getDrawable("mainBackground", null);
			isDualBg = false;
		}

		subBackground = getDrawable("subBackground", null);
        colorStripHeight = getDimensionPixelSize("colorStripHeight");

		actionpanelBackground = getDrawable("actionpanelBackground", null);
		dragDropIndicBackground = getDrawable("dragDropIndicBackground", null);

		drawerBackground = getDrawable("drawerBackground", null);

		fragmentHorizontalDivider = getDrawable("fragmentHorizontalDivider",
				null);
		fragmentHorizontalDividerWidth = getDimensionPixelSize("fragmentHorizontalDividerWidth");

		listDividerHeight = getInteger("listDividerHeight");

		explorerTextColor = getColor("explorerTextColor");
		secondaryExplorerTextColor = getColor("secondaryExplorerTextColor");
		explorerHighLightColor = getColor("explorerHighLightColor");
		headerTextColor = getColor("headerTextColor");

		// Themes below version 2 get the app's own drawables for mime, action, layout-config and
		// UI-element icons, whatever their custom flags say.
		int version = tinfo.version;
		// The user preference for default icons overrides the theme's customIcon flag for
		// file-type icons only; the other categories ignore this preference.
		if (version >= 2
				&& !ExplorerPreference.getPrefBoolean(mContext,
						R.string.pref_key_use_default_icon, false)
				&& getInteger("customIcon") == 1) {
			// Every init*Map call adds to the same map, so all mapped getters share one lookup
			// table, and an id registered by any category resolves through any mapped getter.
			initMimeMap();
			mIconGetter = getMappedResourceGetter();
		} else {
			mIconGetter = getOwnResourceGetter();
		}
		
		if (version >= 2 && getInteger("customActionIcon") == 1) {
			initActionMap();
			mActionIconGetter = getMappedResourceGetter();
		} else {
			mActionIconGetter = getOwnResourceGetter();
		}

		if (version >= 2 && getInteger("customLayoutConfig") == 1) {
			initLayoutConfigMap();
			mLayoutConfigIconGetter = getMappedResourceGetter();
		} else {
            mLayoutConfigIconGetter = getOwnResourceGetter();
        }

        // customUiElement stays false for themes below version 2 because the item is read only
        // inside this branch.
        if (version >= 2) {
            customUiElement = getInteger("customUiElement") == 1 ? true : false;
            if (customUiElement) {
                initUiElementMap();
                mUiElementDrawableGetter = getMappedResourceGetter();
            } else {
                mUiElementDrawableGetter = getOwnResourceGetter();
            }
        } else {
            mUiElementDrawableGetter = getOwnResourceGetter();
        }

        // When customActionBarIcon is 1, initActionBarMap registers the action bar ids and the
        // mapped getter is stored; no getter is assigned on the other paths.
        if (version >= 2) {
            customActionBarIcon = getInteger("customActionBarIcon") == 1 ? true : false;
            if (customActionBarIcon) {
                initActionBarMap();
                mActionBarIconGetter = getMappedResourceGetter();
            }
        } else {
            customActionBarIcon = false;
        }

		// getTypeface returns null for an empty path or on any failure, and setup then leaves each
		// view's typeface unchanged.
		if (!ExplorerPreference.getPrefBoolean(mContext,
				R.string.pref_key_use_default_font, false)) {
			textFont = getTypeface("textFont");
		} else {
			textFont = null;
		}
		
		// Makes the single main background, the sub background and the drawer background tile in
		// both directions instead of stretching.
		correctRepeat(mainBackground);
		correctRepeat(subBackground);
		correctRepeat(drawerBackground);
		// The int result is always 0; failures surface as ThemeException from the getters above.
		return 0;
	}

	/**
	 * Null and non-bitmap drawables, such as the ColorDrawable produced for "#" values, are left
	 * unchanged.
	 */
	private void correctRepeat(Drawable dr) {
		if (dr != null && dr instanceof BitmapDrawable) {
			((BitmapDrawable) dr).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		}
	}

    /**
     * Matching ignores case, e.g. "Theme.Base.Light" gives R.style.theme_base_light; any other
     * string gives 0.
     */
    public static int getThemeId(String rawId) {
        String themeId = rawId;

        int mTheme;
        if (themeId.equalsIgnoreCase("theme.base.dark")) {
            mTheme = R.style.theme_base_dark;
        } else if (themeId.equalsIgnoreCase("theme.base.light")) {
            mTheme = R.style.theme_base_light;
        } else if (themeId.equalsIgnoreCase("theme.base.dark.darkicon")) {
            mTheme = R.style.theme_base_dark_darkicon;
        } else if (themeId.equalsIgnoreCase("theme.base.light.lighticon")) {
            mTheme = R.style.theme_base_light_lighticon;
        } else {
            mTheme = 0;
        }
        return mTheme;
    }

	public int getTextColor() {
		return explorerTextColor;
	}

	/**
	 * setTheme affects views inflated afterwards, so this belongs before the activity inflates its
	 * content; the window background then follows the single or dual background rule.
	 */
	public void setup(Activity activity) {
		activity.setTheme(originalTheme);
		setupBg(activity);
	}

	/**
	 * Uses the caller's background as given and skips setupBg's orientation choice.
	 */
	public void setup(Activity a, Drawable bg) {
		a.setTheme(originalTheme);
		a.getWindow().setBackgroundDrawable(bg);
	}

	/**
	 * In dual mode, an orientation other than portrait or landscape leaves the window background
	 * unchanged.
	 */
	public void setupBg(Activity a) {
		if (isDualBg) {
			switch (a.getResources().getConfiguration().orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				a.getWindow().setBackgroundDrawable(mainBackgroundPort);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				a.getWindow().setBackgroundDrawable(mainBackgroundLand);
				break;
			default:
				break;
			}
		} else {
			a.getWindow().setBackgroundDrawable(mainBackground);
		}
	}

	/**
	 * The dark base theme and the light theme with light icons get the light icon set, while the
	 * light base theme and the dark theme with dark icons get the dark set. It returns -1 for any
	 * other attribute, or when originalTheme is 0.
	 */
	public int getIconResId(int id) {
		if (originalTheme == R.style.theme_base_dark || originalTheme == R.style.theme_base_light_lighticon) {
			if (id == R.attr.ab_back_ico) {
				return R.drawable.ab_back_light;
			}
			if (id == R.attr.ab_dropdown_ico) {
				return R.drawable.dropdown_ic_light;
			}
			if (id == R.attr.ab_dropdown_indic_bg) {
				return R.drawable.dropdown_ic_light_2;
			}
		} else if (originalTheme == R.style.theme_base_light || originalTheme == R.style.theme_base_dark_darkicon) {
			if (id == R.attr.ab_back_ico) {
				return R.drawable.ab_back_dark;
			}
			if (id == R.attr.ab_dropdown_ico) {
				return R.drawable.dropdown_ic_dark;
			}
			if (id == R.attr.ab_dropdown_indic_bg) {
				return R.drawable.dropdown_ic_dark_2;
			}
		}
		return -1;
	}

	/**
	 * Text kinds set a color and apply textFont only when one was loaded. Background items such as
	 * buttonBackground and listDivider are resolved through getDrawable on each call instead of
	 * being cached by load().
	 */
	public void setup(View v, KIND type) {
		switch (type) {
		case TEXT:
            TextView text = (TextView) v;
			text.setTextColor(explorerTextColor);
			if (textFont != null) {
				text.setTypeface(textFont);
			}
			break;

		case TEXT_VERTICAL:
            VerticalTextView vtext = (VerticalTextView) v;
            vtext.setTextColor(explorerTextColor);
            vtext.setTextSize(mContext.getResources().getDimensionPixelSize(R.dimen.text_size_small));
            break;

		case TEXT_HIGHLIGHT:
            TextView texth = (TextView) v;
			texth.setTextColor(explorerHighLightColor);
			if (textFont != null) {
				texth.setTypeface(textFont);
			}
			break;

		case TEXT_HEADER:
            TextView textHeader = (TextView) v;
			textHeader.setTextColor(headerTextColor);
			if (textFont != null) {
				textHeader.setTypeface(textFont);
			}
			break;

		case TEXT_SECONDARY:
            TextView texttt = (TextView) v;
			texttt.setTextColor(secondaryExplorerTextColor);
			if (textFont != null) {
				texttt.setTypeface(textFont);
			}
			break;

		case TEXT_FILEPATH:
            TextView textfp = (TextView) v;
			textfp.setTextColor(explorerTextColor);
			// The trailing arrow goes through the UI-element getter, so a theme's next_indic
			// replaces the app's only when customUiElement was on during load().
			textfp.setBackgroundDrawable(getDrawable("buttonBackground", null));
			textfp.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getUiElementDrawable(R.drawable.next_indic), null);
			textfp.setCompoundDrawablePadding(7 * oneDp);
			if (textFont != null) {
				textfp.setTypeface(textFont);
			}
			break;

		case TEXT_BUTTON:
            TextView textb = (TextView) v;
			textb.setBackgroundDrawable(getDrawable("buttonBackground", null));
			textb.setTextColor(explorerTextColor);
			if (textFont != null) {
				textb.setTypeface(textFont);
			}
			break;

        case TEXT_BUTTON_HEADER:
            TextView textbh = (TextView) v;
            textbh.setBackgroundDrawable(getDrawable("buttonBackground", null));
            textbh.setTextColor(headerTextColor);
            if (textFont != null) {
                textbh.setTypeface(textFont);
            }
            break;

		case VERTICAL_DIVIDER:
			v.setBackgroundDrawable(getDrawable("fragmentVerticalDivider", null));
			break;
		case HORIZONTAL_DIVIDER:
			// Setting the width requires the view to already have layout params.
			if (fragmentHorizontalDividerWidth != 0) {
				v.setVisibility(View.VISIBLE);
				v.getLayoutParams().width = fragmentHorizontalDividerWidth;
				v.setBackgroundDrawable(fragmentHorizontalDivider);
			} else {
				v.setVisibility(View.GONE);
			}
			break;
		case LIST_DIVIDER:
			if (listDividerHeight != 0) {
				v.setVisibility(View.VISIBLE);
				v.getLayoutParams().height = listDividerHeight;
				v.setBackgroundDrawable(getDrawable("listDivider", null));
			} else {
				v.setVisibility(View.GONE);
			}
			break;

		case COLOR_STRIP:
			if (colorStripHeight != 0) {
				v.setVisibility(View.VISIBLE);
				v.getLayoutParams().height = colorStripHeight;
				v.setBackgroundDrawable(getDrawable("colorStripColor", null));
			} else {
				v.setVisibility(View.GONE);
			}
			break;

        case CHECK_BOX:
            CheckBox check = (CheckBox) v;
            check.setTextColor(explorerTextColor);
            // Without customUiElement, the platform's default check mark stays, and only the text
            // color and font change.
            if (customUiElement) {
                check.setButtonDrawable(getDrawable("checkBoxBg", null));
            }
            if (textFont != null) {
                check.setTypeface(textFont);
            }
            break;

        case RADIO_BOX:
            RadioButton radio = (RadioButton) v;
            radio.setTextColor(explorerTextColor);
            if (customUiElement) {
                radio.setButtonDrawable(getDrawable("radioBoxBg", null));
            }
            if (textFont != null) {
                radio.setTypeface(textFont);
            }
            break;

		case BUTTON:
			v.setBackgroundDrawable(getDrawable("buttonBackground", null));
			break;

		// setDividerHeight comes after setDivider because ListView.setDivider resets the height to
		// the new drawable's intrinsic height.
		case LIST:
            ListView list = (ListView) v;
			list.setDivider(getDrawable("listDivider", null));
			list.setDividerHeight(listDividerHeight);
			break;

		case EXPANDABLE_LIST:
            ExpandableListView exlist = (ExpandableListView) v;
			exlist.setDividerHeight(listDividerHeight);
			exlist.setChildDivider(getDrawable("listDivider", null));
			exlist.setDivider(getDrawable("listDivider", null));
			break;

		case ACTION_BAR:
            // The title bar background is fetched and set to tile on every call rather than cached
            // in load().
            Drawable titleBgDw = getDrawable("titleBarBackground", null);
            correctRepeat(titleBgDw);
            v.setBackgroundDrawable(titleBgDw);
			break;

		case ACTION_PANEL:
			v.setBackgroundDrawable(actionpanelBackground);
			break;

		case DRAWER:
			v.setBackgroundDrawable(drawerBackground);
			break;

		case FILEPATH_NORMAL:
			v.setBackgroundDrawable(getDrawable("filePathBarBackground", null));
			break;

		case FILEPATH_ACTIVE:
			v.setBackgroundDrawable(getDrawable("activefilePathBarBackground",
					null));
			break;

		case DROP_INDIC:
			v.setBackgroundDrawable(dragDropIndicBackground);
			break;

		case DIALOG:
			v.setBackgroundDrawable(subBackground);
			break;

		// These composite views receive the theme itself and style their own children from it.
		case EXPLORER_VIEW:
			((ExplorerView) v).setTheme(this);
			break;

		case VIEW_FILEPATH:
			((FilePathView) v).setTheme(this);
			break;
		
		case VIEW_FILTER:
            ((FilterView) v).setTheme(this);
            break;

		case PAGER_INDIC:
			((ViewPagerCircleIndicator) v).setColor(explorerHighLightColor);
			break;
		}
	}

	/**
	 * Finds the child by id under parent and applies the kind to it.
	 */
	public void setup(View parent, int viewId, KIND kind) {
		setup(parent.findViewById(viewId), kind);
	}

	/**
	 * viewIds and kinds are parallel arrays indexed together, so kinds must be at least as long as
	 * viewIds, or the loop throws ArrayIndexOutOfBoundsException.
	 */
	public void setup(View parent, int[] viewIds, KIND[] kinds) {
		for (int i = 0; i < viewIds.length; i++) {
			setup(parent.findViewById(viewIds[i]), kinds[i]);
		}
	}

	/**
	 * Same as the View variant, but searches the activity's view hierarchy.
	 */
	public void setup(Activity parent, int[] viewIds, KIND[] kinds) {
		for (int i = 0; i < viewIds.length; i++) {
			setup(parent.findViewById(viewIds[i]), kinds[i]);
		}
	}

	/**
	 * The entry supplies the app drawable id of its file-type icon, and the getter chosen in
	 * load() decides whether the theme's version replaces it.
	 */
	public Drawable getIcon(ExplorerEntry fe) {
		return mIconGetter.get(fe.getIconResId());
	}

	public Drawable getIcon(int fillResourceId) {
		return mIconGetter.get(fillResourceId);
	}

	public Drawable getActionIcon(int fillResourceId) {
		return mActionIconGetter.get(fillResourceId);
	}

	public Drawable getLayoutConfigDrawable(int resId) {
		return mLayoutConfigIconGetter.get(resId);
	}

    /**
     * Goes through the getter that load() assigns only for version 2 or later themes with
     * customActionBarIcon set.
     */
    public Drawable getActionBarIconDrawable(int resId) {
        return mActionBarIconGetter.get(resId);
    }

    public Drawable getUiElementDrawable(int resId) {
        return mUiElementDrawableGetter.get(resId);
    }

    /**
     * Read on every call and set to tile; this method, getHoverItemBg and getSelectedItemBg each
     * return whatever getDrawable gives for their key, including null.
     */
    public Drawable getNormalItemBg() {
        Drawable drawable = getDrawable("itemNormalBackground", null);
        correctRepeat(drawable);
        return drawable;
    }

    public Drawable getHoverItemBg() {
        Drawable drawable = getDrawable("itemHoverBackground", null);
        correctRepeat(drawable);
        return drawable;
    }

    public Drawable getSelectedItemBg() {
        Drawable drawable = getDrawable("itemSelectedBackground", null);
        correctRepeat(drawable);
        return drawable;
    }

	// Maps the app's own drawable ids to the theme's item keys
	private SparseArray<String> map = new SparseArray<String>();

	/**
	 * Keys are the app's R.drawable ids and values are theme item keys; getThemeResName looks each
	 * value up in itemInfo to find the resource name inside the theme package.
	 */
	private void initMimeMap() {
		map.put(R.drawable.mimetype_7zip, "mimetype_7zip");
		map.put(R.drawable.mimetype_action_create_new,
                "mimetype_action_create_new");
		map.put(R.drawable.mimetype_action_device_info,
                "mimetype_action_device_info");
		map.put(R.drawable.mimetype_action_extension,
                "mimetype_action_extension");
		map.put(R.drawable.mimetype_action_layout, "mimetype_action_layout");
		map.put(R.drawable.mimetype_action_pref, "mimetype_action_pref");
		map.put(R.drawable.mimetype_action_rate, "mimetype_action_rate");
		map.put(R.drawable.mimetype_action_share, "mimetype_action_share");
		map.put(R.drawable.mimetype_action_store, "mimetype_action_store");
		map.put(R.drawable.mimetype_action_theme, "mimetype_action_theme");
        map.put(R.drawable.mimetype_action_music_player,
                "mimetype_action_music_player");
		map.put(R.drawable.mimetype_apk, "mimetype_apk");
        map.put(R.drawable.mimetype_assembly, "mimetype_assembly");
        map.put(R.drawable.mimetype_audio, "mimetype_audio");
        map.put(R.drawable.mimetype_cpp, "mimetype_cpp");
        map.put(R.drawable.mimetype_cs, "mimetype_cs");
        map.put(R.drawable.mimetype_db, "mimetype_db");
        map.put(R.drawable.mimetype_dir, "mimetype_dir");
        map.put(R.drawable.mimetype_dir_apk, "mimetype_dir_apk");
        map.put(R.drawable.mimetype_dir_bookmark, "mimetype_dir_bookmark");
        map.put(R.drawable.mimetype_dir_box, "mimetype_dir_box");
        map.put(R.drawable.mimetype_dir_cloud, "mimetype_dir_cloud");
        map.put(R.drawable.mimetype_dir_dropbox, "mimetype_dir_dropbox");
        map.put(R.drawable.mimetype_dir_skydrive, "mimetype_dir_skydrive");
        map.put(R.drawable.mimetype_dir_gdrive, "mimetype_dir_gdrive");
		map.put(R.drawable.mimetype_dir_ebook, "mimetype_dir_ebook");
        map.put(R.drawable.mimetype_dir_ftp, "mimetype_dir_ftp");
        map.put(R.drawable.mimetype_dir_ftps, "mimetype_dir_ftps");
        map.put(R.drawable.mimetype_dir_image, "mimetype_dir_image");
        map.put(R.drawable.mimetype_dir_library_root,
                "mimetype_dir_library_root");
        map.put(R.drawable.mimetype_dir_local_root, "mimetype_dir_local_root");
        map.put(R.drawable.mimetype_dir_music, "mimetype_dir_music");
        map.put(R.drawable.mimetype_dir_network, "mimetype_dir_network");
        map.put(R.drawable.mimetype_dir_sdcard, "mimetype_dir_sdcard");
        map.put(R.drawable.mimetype_dir_sftp, "mimetype_dir_sftp");
        map.put(R.drawable.mimetype_dir_share, "mimetype_dir_share");
        map.put(R.drawable.mimetype_dir_share_wifi,
                "mimetype_dir_share_wifi");
        map.put(R.drawable.mimetype_dir_smb, "mimetype_dir_smb");
        map.put(R.drawable.mimetype_dir_temporary, "mimetype_dir_temporary");
        map.put(R.drawable.mimetype_dir_utility, "mimetype_dir_utility");
        map.put(R.drawable.mimetype_dir_video, "mimetype_dir_video");
        map.put(R.drawable.mimetype_dir_webdav, "mimetype_dir_webdav");
        map.put(R.drawable.mimetype_dir_windows_media, "mimetype_dir_windows_media");
        map.put(R.drawable.mimetype_doc, "mimetype_doc");
        map.put(R.drawable.mimetype_ebook, "mimetype_ebook");
        map.put(R.drawable.mimetype_flash, "mimetype_flash");
        map.put(R.drawable.mimetype_html, "mimetype_html");
        map.put(R.drawable.mimetype_image, "mimetype_image");
        map.put(R.drawable.mimetype_jar, "mimetype_jar");
        map.put(R.drawable.mimetype_java, "mimetype_java");
        map.put(R.drawable.mimetype_link, "mimetype_link");
        map.put(R.drawable.mimetype_non_prefined, "mimetype_non_prefined");
        map.put(R.drawable.mimetype_pdf, "mimetype_pdf");
        map.put(R.drawable.mimetype_php, "mimetype_php");
        map.put(R.drawable.mimetype_pptx, "mimetype_pptx");
        map.put(R.drawable.mimetype_printer, "mimetype_printer");
        map.put(R.drawable.mimetype_rar, "mimetype_rar");
        map.put(R.drawable.mimetype_source, "mimetype_source");
        map.put(R.drawable.mimetype_sql, "mimetype_sql");
        map.put(R.drawable.mimetype_txt, "mimetype_txt");
        map.put(R.drawable.mimetype_vb, "mimetype_vb");
        map.put(R.drawable.mimetype_video, "mimetype_video");
        map.put(R.drawable.mimetype_xls, "mimetype_xls");
        map.put(R.drawable.mimetype_xml, "mimetype_xml");
        map.put(R.drawable.mimetype_zip, "mimetype_zip");
	}

    /**
     * Different app ids may share one item key, e.g. both delete and ic_delete resolve through the
     * "ic_delete" item.
     */
    private void initActionMap() { 
        map.put(R.drawable.clear, "clear");
        map.put(R.drawable.copy, "copy");
        map.put(R.drawable.cut, "cut");
        map.put(R.drawable.exit, "exit");
        map.put(R.drawable.delete, "ic_delete");
        map.put(R.drawable.ico_bookmark, "ico_bookmark");
        map.put(R.drawable.ico_browse, "ico_browse");
        map.put(R.drawable.ico_create_new, "ico_create_new");
        map.put(R.drawable.ico_download, "ico_download");
        map.put(R.drawable.ico_extract, "ico_extract");
        map.put(R.drawable.ico_fullscreen, "ico_fullscreen");
        map.put(R.drawable.ico_home, "ico_home");
        map.put(R.drawable.ico_lock, "ico_lock");
        map.put(R.drawable.ico_open_as, "ico_open_as");
        map.put(R.drawable.ico_properties, "ico_properties");
        map.put(R.drawable.ico_refresh, "ico_refresh");
        map.put(R.drawable.ico_remount, "ico_remount");
        map.put(R.drawable.ico_rename, "ico_rename");
        map.put(R.drawable.ico_search, "ico_search");
        map.put(R.drawable.ico_share, "ico_share");
        map.put(R.drawable.ico_shortcut, "ico_shortcut");
        map.put(R.drawable.ico_wallpaper, "ico_wallpaper");
        map.put(R.drawable.ic_delete, "ic_delete");
        map.put(R.drawable.select_all, "select_all");
        map.put(R.drawable.shortcut, "shortcut");
        map.put(R.drawable.unselect_all, "unselect_all");
        map.put(R.drawable.zip, "zip");
        map.put(R.drawable.ico_play, "ico_play");
        map.put(R.drawable.select_all, "select_all");
        map.put(R.drawable.unselect_all, "unselect_all");
        map.put(R.drawable.device_info, "device_info");
        map.put(R.drawable.exit, "exit");
        map.put(R.drawable.ico_home, "ico_home");
        map.put(R.drawable.pref, "pref");
        map.put(R.drawable.search, "search");
        map.put(R.drawable.transfers, "transfers");
        map.put(R.drawable.utility, "utility");
        map.put(R.drawable.key, "key");
    }

	/**
	 * Covers the layout-configuration slot backgrounds and the fragment-type icons used by
	 * getLayoutConfigDrawable.
	 */
	private void initLayoutConfigMap() {
        map.put(R.drawable.layout_config_slot_bg, "layout_config_slot_bg");
        map.put(R.drawable.layout_config_slot_bg_hover,
                "layout_config_slot_bg_hover");
        // The item key is spelled differently from the drawable id's name, so a theme must define
        // it under the key string shown.
        map.put(R.drawable.layout_config_slot_bg_emty,
                "layout_config_slot_bg_empty");

        map.put(R.drawable.frag_ico_bookmark, "frag_ico_bookmark");
        map.put(R.drawable.frag_ico_explorer, "frag_ico_explorer");
        map.put(R.drawable.frag_ico_hierarchy, "frag_ico_hierarchy");
        map.put(R.drawable.frag_ico_overview, "frag_ico_overview");
        map.put(R.drawable.frag_ico_search, "frag_ico_search");
        map.put(R.drawable.frag_ico_temporary, "frag_ico_temporary");
    }

    /**
     * Small controls and indicators, such as the next_indic arrow used for file-path buttons in
     * setup.
     */
    private void initUiElementMap() {
        map.put(R.drawable.btn_quick_browse, "btn_quick_browse");
        map.put(R.drawable.next_indic, "next_indic");
        map.put(R.drawable.btn_minimize, "btn_minimize");
        map.put(R.drawable.btn_collapse, "btn_collapse");
        map.put(R.drawable.btn_expand, "btn_expand");
        map.put(R.drawable.up, "up");
        map.put(R.drawable.empty, "empty");
    }

    /**
     * Dark and light variants map to one key, e.g. help_dark and help_light both resolve through
     * "help", so a theme supplies a single drawable for both.
     */
    private void initActionBarMap() {
        map.put(R.drawable.help_dark, "help");
        map.put(R.drawable.help_light, "help");
        map.put(R.drawable.more_dark, "more");
        map.put(R.drawable.more_light, "more");
        map.put(R.drawable.multichoice_dark, "multichoice");
        map.put(R.drawable.multichoice_light, "multichoice");
        map.put(R.drawable.notification, "notification");
        map.put(R.drawable.phone_land, "phone_land");
        map.put(R.drawable.phone_port, "phone_port");
        map.put(R.drawable.save_dark, "save");
        map.put(R.drawable.save_light, "save");
        map.put(R.drawable.size_large, "size_large");
        map.put(R.drawable.size_small, "size_small");
        map.put(R.drawable.text_encoding, "text_encoding");
        map.put(R.drawable.view_dark, "view");
        map.put(R.drawable.view_light, "view");
        map.put(R.drawable.title_ic_layout_config, "title_ic_layout_config");
        map.put(R.drawable.title_ic_network, "title_ic_network");
        map.put(R.drawable.title_ic_tranfers, "title_ic_tranfers");
        map.put(R.drawable.title_ic_theme, "title_ic_theme");
        map.put(R.drawable.title_ic_search, "title_ic_search");
    }

    /**
     * Caches item key to theme drawable id, including 0 for names the theme package lacks, so
     * getIdentifier runs once per key.
     */
    private HashMap<String, Integer> idMap = new HashMap<String, Integer>();

	@Override
	protected Drawable getDrawable(String key) throws ThemeException {		
		ItemInfo item = itemInfo.get(key);
		String packageName = tinfo.packageName;
		Drawable value = null;
		if (item != null) {
			if (item.value == null) {
				Integer id = idMap.get(key);
				if (id == null) {
					id = mThemeContext.getResources().getIdentifier(item.name,
							"drawable", packageName);
					idMap.put(key, id);
				}
				if (id != 0) {
					try {
						value = mThemeContext.getResources().getDrawable(id);
					} catch (Resources.NotFoundException ex) {
						ex.printStackTrace();
					} catch (OutOfMemoryError ex) {
						ex.printStackTrace();
						// After an out-of-memory error, value is still null, so the exception
						// below is thrown as well.
						onOutOfMemory();
					}
				}
				if (value == null) {
					throw new ThemeException(key + " - " + packageName + " > "
							+ item);
				}
			} else {
				// Color.parseColor throws IllegalArgumentException for a malformed color, and that
				// exception passes out of this method.
				if (item.value.startsWith("#")) {
					value = new ColorDrawable(Color.parseColor(item.value));
				} else if (item.value.equals("@null")) {
					value = null;
				}
			}
		}
		return value;
	}

	/**
	 * The item holds an asset path inside the theme package. Every failure is caught, so a missing
	 * or unreadable font gives null and views keep their default typeface.
	 */
	@Override
	protected Typeface getTypeface(String key) throws ThemeException {
		Typeface tf = null;
		try {
			String path = getString(key);
			if (!TextUtils.isEmpty(path)) {
				tf = Typeface.createFromAsset(mThemeContext.getAssets(), path);
			}
		} catch (OutOfMemoryError e) {
			onOutOfMemory();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return tf;
	}

    /**
     * Each getter has its own ididMap cache. A stored 0 means either not looked up yet or not
     * found, so unresolved ids repeat the lookup. For example, get(R.drawable.mimetype_pdf) finds
     * key "mimetype_pdf" in map, reads that item's name from itemInfo, and loads the drawable of
     * that name from the theme package.
     */
    private ResourceGetter<Integer, Drawable> getMappedResourceGetter() {
        return new ResourceGetter<Integer, Drawable>() {

            SparseIntArray ididMap = new SparseIntArray();

            // Captured when the getter is created; it supplies the app's own drawables for the
            // fallback below.
            Resources res = mContext.getResources();

            @Override
            public Drawable get(Integer params) {
                int resId = 0;
                resId = ididMap.get(params);
                if (resId == 0) {
                    String resName = getThemeResName(params);
                    if (resName != null) {
                        resId = mThemeContext.getResources().getIdentifier(
                                resName, "drawable", tinfo.packageName);
                        ididMap.put(params, resId);
                    }
                }
                if (resId != 0) {
                    try {
                        return mThemeContext.getResources().getDrawable(resId);
                    } catch (Resources.NotFoundException ex) {
                        // fall back to the app's own drawable
                    } catch (OutOfMemoryError ex) {
                        onOutOfMemory();
                    }
                }

                // Reached when the id is not in map, the theme lacks the item or resource, loading
                // throws NotFoundException, or memory ran out.
                return res.getDrawable(params);
            }
        };
    }

    /**
     * Returns the app's drawable for the id and never consults the theme package.
     */
    private ResourceGetter<Integer, Drawable> getOwnResourceGetter() {
        return new ResourceGetter<Integer, Drawable>() {

            Resources res = mContext.getResources();

            @Override
            public Drawable get(Integer params) {
                return res.getDrawable(params);
            }
        };
    }

	/**
	 * Two-step lookup from app id to item key through map, then from key to resource name through
	 * itemInfo; it returns null when either step has no entry.
	 */
	private String getThemeResName(int fillResourceId) {
		String rawName = map.get(fillResourceId);
		ItemInfo info;
		if (rawName != null) {
			info = itemInfo.get(rawName);
			if (info != null) {
				return info.name;
			}
		}
		return null;
	}
}
