/*
 * Represents one saved remote connection profile as a folder under the network root. The name,
 * icon, time column and properties come from the stored Profile, and the path is the profile's
 * server URL. Opening the folder asks MasterFactory to build the real remote entry for that URL
 * and caches it in mEntry. The folder then lists that entry's children and turns a creation
 * failure into an IOException.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.NameValuePair;
import com.mivavan.explorercore.util.menu.ActionInfo;
import com.mivavan.filemanager.R;
import com.mivavan.remote.profile.Profile;

import java.io.IOException;
import java.util.ArrayList;

public class NetworkProfileEntry extends SpecialDirectoryEntry {

	/**
	 * mEntry caches the remote entry once it is created. mError holds the last creation failure
	 * message and is cleared at the start of every getChilds call.
	 */
	protected Profile mProfile = null;
	protected ExplorerEntry mEntry = null;
	protected String mError = null;

	public NetworkProfileEntry(Context context, Profile profile) {
		super(context);
		mProfile = profile;
	}

	public Profile getProfile() {
		return mProfile;
	}

	public void getEntryAsync(MasterFactory.OnEntryCreatedListener listener) {
		// Unlike getChilds, this leaves the mEntry cache unfilled; only the listener receives the
		// result.
		MasterFactory.getInstance().createAsync(getPath(), listener);
	}

	@Override
	public String getParentPath() {
		return NetworkRootDirectory.PATH;
	}

	@Override
	public ExplorerEntry getParent() {
		return new NetworkRootDirectory(getContext());
	}

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		mError = null;
		// Creation runs only while nothing is cached. A successful entry is reused by later calls,
		// and a failed one is retried on the next call.
		if (mEntry == null) {

			// the listener stores either the created entry or the error message
			MasterFactory.getInstance().create(getPath(),
					new MasterFactory.OnEntryCreatedListener() {

						@Override
						public void onSuccess(ExplorerEntry result) {
							mEntry = result;
						}

						@Override
						public void onFail(Throwable exception) {
							exception.printStackTrace();
							mError = exception.getMessage();
							mEntry = null;
						}
					});
		}

		// Both fields are read as soon as create returns, so only what the listener has set by
		// then counts. If neither field is set, the method returns null.
		if (mError != null) {
			throw new IOException(mError);
		}
		return mEntry != null ? mEntry.getChilds() : null;
	}

	@Override
	public String getName() {
		// An empty or null alias falls back to the hostname.
		return TextUtils.isEmpty(mProfile.getAlias()) ? mProfile.getHostname()
				: mProfile.getAlias();
	}

	@Override
	public String getPath() {
		return mProfile.getServerUrl();
	}

	@Override
	public int getIconResId() {
		int resIcon;
		// Any protocol not listed here, BOX and DROPBOX among them, gets the plain folder icon.
		switch (mProfile.getProtocol()) {
		case FTP:
			resIcon = R.drawable.mimetype_dir_ftp;
			break;
		case FTPS:
			resIcon = R.drawable.mimetype_dir_ftps;
			break;
		case SFTP:
			resIcon = R.drawable.mimetype_dir_sftp;
			break;
		case SMB:
			resIcon = R.drawable.mimetype_dir_smb;
			break;
		default:
			resIcon = R.drawable.mimetype_dir;
			break;

		}

		return resIcon;
	}

	@Override
	public String getLastModifiedTime() {
		// The time column shows the profile's username instead of a date.
		return mProfile.getUsername();
	}

	@Override
	public ActionSet getActions(Context context) {
		return ActionInfo.inflateResource(context,
				R.menu.context_menu_network_profile);
	}

	@Override
	public boolean shouldShowLoading() {
		return true;
	}
	
	@Override
	public ArrayList<NameValuePair.StringNameValuePair> getProperties(Context context) {			
		String alias = TextUtils.isEmpty(mProfile.getAlias()) ? "N/A" : mProfile.getAlias();
		// The username property shows the stored username only when getExt3 is empty; any other
		// value there shows Anonymous.
		String username = TextUtils.isEmpty(mProfile.getExt3()) ? mProfile.getUsername() : "Anonymous";
		// Protocols not listed below keep an empty label.
		String protocol = "";
		switch (mProfile.getProtocol()) {
		case FTP:
			protocol = context.getString(R.string.ftp);
			break;

		case FTPS:
			protocol = context.getString(R.string.ftps);
			break;

		case SFTP:
			protocol = context.getString(R.string.sftp);
			break;
			
		case SMB:
			protocol = context.getString(R.string.smb);
			break;

		default:
			break;
		}
		
		ArrayList<NameValuePair.StringNameValuePair> properties = new ArrayList<NameValuePair.StringNameValuePair>();
		properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.address), mProfile.getHostname()));
		properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.alias), alias));
		properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.username), username));
		properties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.protocol), protocol));
		
		return properties;
	}
}
