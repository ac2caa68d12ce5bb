/*
 * Acts as a preferences item typed as FILE, with a null child list and an empty action set.
 * Calling excute is what opens the preferences screen.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.ui.activity.ExplorerFragmentActivity;
import com.mivavan.filemanager.android.ui.activity.PrefActivity;

import java.io.IOException;
import java.util.ArrayList;

public class SettingEntry extends SpecialDirectoryEntry {

	public SettingEntry(Context context) {
		super(context);
	}

	public static final String PATH = "mivavan://setting";

	@Override
	public FileType getType() {
		return FileType.FILE;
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
	public void excute(Context context) {
		// Only an ExplorerFragmentActivity context starts the screen, because
		// startActivityForResult needs an Activity and the result is delivered back to it. Any
		// other context does nothing.
		if (context instanceof ExplorerFragmentActivity) {
			Activity activity = (Activity) context;
			// 200 is the request code for the preferences screen
			activity.startActivityForResult(new Intent(activity,
					PrefActivity.class), 200);
		}
	}
	
	@Override
	public int getIconResId() {
		return R.drawable.mimetype_dir_setting;
	}

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		return null;
	}
	
	@Override
	public ActionSet getActions(Context context) {
		// This returns a new empty set each time, so no context-menu actions are offered, not even
		// the base class ones.
		return new ActionSet();	
	}
}
