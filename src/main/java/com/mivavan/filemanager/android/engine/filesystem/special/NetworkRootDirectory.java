/*
 * Builds the network folder. A create-connection entry comes first, then one NetworkProfileEntry
 * for each profile stored in the RDbHelper database, skipping the profiles that isCloud flags. The
 * folder's action menu also starts with a create-new-connection item.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;
import android.content.res.Resources;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.menu.ActionInfo;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.database.RDbHelper;
import com.mivavan.filemanager.android.engine.filesystem.action.CreateNetworkProfileEntry;
import com.mivavan.remote.profile.Profile;

import java.io.IOException;
import java.util.ArrayList;

public class NetworkRootDirectory extends SpecialDirectoryEntry {

	public NetworkRootDirectory(Context context) {
		super(context);
	}

	public static final String PATH = "mivavan://networks";

	@Override
	public String getName() {
		return getContext().getString(R.string.network);
	}

	@Override
	public String getPath() {
		return PATH;
	}

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {

		ArrayList<ExplorerEntry> result = new ArrayList<ExplorerEntry>();
		// The creation entry is added before the database query, so it is listed first even when
		// no profiles are stored.
		result.add(new CreateNetworkProfileEntry(getContext()));
		ArrayList<Profile> networks = RDbHelper.getInstance(getContext())
				.getProfiles();
		for (Profile profile : networks) {
			if (!isCloud(profile)) {
				result.add(new NetworkProfileEntry(getContext(), profile));
			}
		}
		return result;
	}

	@Override
	public int getIconResId() {
		return R.drawable.mimetype_dir_network;
	}

	@Override
	public ActionSet getActions(Context context) {
		Resources res = context.getResources();
		ActionSet actions = super.getActions(context);
		// Index 0 places create-new-connection above the actions inherited from the base class.
		actions.add(
				0,
				new ActionInfo(res.getString(R.string.create_new_connection),
						res.getDrawable(R.drawable.ico_create_new),
						R.id.action_create_new_profile));

		return actions;
	}

	private static boolean isCloud(Profile profile) {
		// BOX and DROPBOX count as cloud and are left out of the network listing; every other
		// protocol is listed.
		switch (profile.getProtocol()) {
		case BOX:
		case DROPBOX:
			return true;
		default:
			return false;
		}
	}
}
