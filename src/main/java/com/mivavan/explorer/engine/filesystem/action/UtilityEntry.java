package com.mivavan.explorer.engine.filesystem.action;

import android.app.Activity;
import android.content.Context;

import com.mivavan.common.dialog.DialogUtil;
import com.mivavan.common.utils.Intents;
import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.filesystem.special.UtilityRootEntry;
import com.mivavan.explorer.ui.activity.ExtensionActivity;
import com.mivavan.explorer.ui.activity.LayoutConfigActivity;
import com.mivavan.explorer.ui.activity.ThemeManagerActivity;
import com.mivavan.explorer.ui.activity.viewer.MusicViewerActivity;
import com.mivavan.explorer.ui.dialog.StorageUsageDialog;
import com.mivavan.explorer.utils.AppUtils;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.action.ActionEntry;

import java.io.IOException;

public abstract class UtilityEntry extends ActionEntry {

	public UtilityEntry(Context context) {
		super(context);
	}
	
	@Override
	public String getParentPath() {
		return "mivavan://utility";
	}

	@Override
	public ExplorerEntry getParent() throws IOException {
		// A new UtilityRootEntry is built on each call; no step here throws the declared
		// IOException.
		return new UtilityRootEntry(getContext());
	}

	/**
	 * Each nested subclass follows one pattern: the constructor passes the context up, getName
	 * reads a string resource, getPath returns its PATH constant, getIconResId returns a drawable,
	 * and excute performs the action.
	 */
	public static class PreferenceEntry extends UtilityEntry {

		public final static String PATH = "mivavan://utility/preference";

		public PreferenceEntry(Context context) {
			super(context);
		}

		@Override
		public String getName() {
			return getContext().getString(R.string.preference);
		}
		
		@Override
		public String getPath() {
			return PATH;
		}

		@Override
		public int getIconResId() {
			return R.drawable.mimetype_action_pref;
		}

		@Override
		public void excute(Context context) throws IOException {
			AppUtils.goPref(context, 200);
		}
	}

	public static class ThemeConfigEntry extends UtilityEntry {
		public final static String PATH = "mivavan://utility/theme";

		public ThemeConfigEntry(Context context) {
			super(context);
		}
		
		@Override
		public String getName() {
			return getContext().getString(R.string.theme);
		}
		
		@Override
		public String getPath() {
			return PATH;
		}

		@Override
		public int getIconResId() {
			return R.drawable.mimetype_action_theme;
		}

		@Override
		public void excute(Context context) throws IOException {
			// Uses the two-argument AppUtils.startActivity, whereas LayoutConfigEntry uses the
			// overload that also takes an int.
			AppUtils.startActivity(context, ThemeManagerActivity.class);
		}
	}

	public static class LayoutConfigEntry extends UtilityEntry {
		public final static String PATH = "mivavan://utility/layout";

		public LayoutConfigEntry(Context context) {
			super(context);
		}
		
		@Override
		public String getName() {
			return getContext().getString(R.string.layout_config);
		}
		
		@Override
		public String getPath() {
			return PATH;
		}

		@Override
		public int getIconResId() {
			return R.drawable.mimetype_action_layout;
		}

		@Override
		public void excute(Context context) throws IOException {
			AppUtils.startActivity(context, LayoutConfigActivity.class, 207);
		}
	}

	public static class ExtensionEntry extends UtilityEntry {
		public final static String PATH = "mivavan://utility/extension";

		public ExtensionEntry(Context context) {
			super(context);
		}
		
		@Override
		public String getName() {
			return getContext().getString(R.string.extension);
		}
		
		@Override
		public String getPath() {
			return PATH;
		}

		@Override
		public int getIconResId() {
			return R.drawable.mimetype_action_extension;
		}

		@Override
		public void excute(Context context) throws IOException {
			ExtensionActivity.showPlugins(context);
		}
	}

	public static class DeviceInfoActivity extends UtilityEntry {
		public final static String PATH = "mivavan://utility/info";

		public DeviceInfoActivity(Context context) {
			super(context);
		}
		
		@Override
		public String getName() {
			return getContext().getString(R.string.device_info);
		}
		
		@Override
		public String getPath() {
			return PATH;
		}

		@Override
		public int getIconResId() {
			return R.drawable.mimetype_action_device_info;
		}

		@Override
		public void excute(Context context) throws IOException {
			// StorageUsageDialog.showDialog takes an Activity, so any other context, such as an
			// application or service context, gets an error toast instead of the dialog.
			if (context instanceof Activity) {
				StorageUsageDialog.showDialog((Activity)context);
			} else {
				DialogUtil.showToast(context, R.string.err_out_of_activity);
			}
		}
	}

	public static class StoreEntry extends UtilityEntry {
		public final static String PATH = "mivavan://utility/store";

		public StoreEntry(Context context) {
			super(context);
		}

		@Override
		public String getName() {
			return getContext().getString(R.string.mivavan_store);
		}
		
		@Override
		public String getPath() {
			return PATH;
		}

		@Override
		public int getIconResId() {
			return R.drawable.mimetype_action_store;
		}

		@Override
		public void excute(Context context) throws IOException {
			// No install or availability check happens in this entry itself, unlike the
			// file-sharer entries; the whole flow is left to AppUtils.startMivaVanStore.
			AppUtils.startMivaVanStore(context);
		}
	}

	public static class ShareEntry extends UtilityEntry {
		public final static String PATH = "mivavan://utility/share";

		public ShareEntry(Context context) {
			super(context);
		}

		@Override
		public String getName() {
			return getContext().getString(R.string.tell_friend);
		}
		
		@Override
		public String getPath() {
			return PATH;
		}

		@Override
		public int getIconResId() {
			return R.drawable.mimetype_action_share;
		}

		@Override
		public void excute(Context context) throws IOException {
			AppUtils.tellFriendHowCoolThisAppIs(context);
		}
	}

	public static class RateEntry extends UtilityEntry {
		public final static String PATH = "mivavan://utility/rate";

		public RateEntry(Context context) {
			super(context);
		}
		
		@Override
		public String getName() {
			return getContext().getString(R.string.rate_app);
		}
		
		@Override
		public String getPath() {
			return PATH;
		}

		@Override
		public int getIconResId() {
			return R.drawable.mimetype_action_rate;
		}

		@Override
		public void excute(Context context) throws IOException {
			// Uses the running app's own package name, so the market page opened matches whatever
			// package this build is installed under.
			Intents.startMarketAppActivity(context, context.getPackageName());
		}
	}
	
	public static class MusicPlayerEntry extends UtilityEntry {
		public final static String PATH = "mivavan://utility/musicplayer";

		public MusicPlayerEntry(Context context) {
			super(context);
		}

		@Override
		public String getName() {
			return getContext().getString(R.string.music);
		}
		
		@Override
		public String getPath() {
			return PATH;
		}

		@Override
		public int getIconResId() {
			return R.drawable.mimetype_action_music_player;
		}

		@Override
		public void excute(Context context) throws IOException {
			AppUtils.startActivity(context, MusicViewerActivity.class);
		}
	}
}
