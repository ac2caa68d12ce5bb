/*
 * Base for entries of a cloud storage listing, keeping name, type, size, times and sharing state
 * in protected fields that subclasses fill, either directly or through the Parcel constructor.
 * Getters expose those fields, and the display name and formatted time are computed on first use
 * and cached. Subclasses supply getUrl, which excute hands to an ACTION_VIEW intent. The action
 * menu and the properties list are built from the same fields, and writeToParcel and
 * CloudEntry(Parcel) must keep one field order.
 */
package com.mivavan.remote.cloud;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.TextUtils;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.ExplorerEntryImpl;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.fs.IconMap;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.NameValuePair;
import com.mivavan.explorercore.util.PathHelper;
import com.mivavan.explorercore.util.PropertiesProvider;
import com.mivavan.remote.R;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public abstract class CloudEntry extends ExplorerEntryImpl {

	protected String mName = "";
	protected String mParent = "";
	protected FileType mBasicType = FileType.INDEFINITY;
	protected FileType mFileType = FileType.INDEFINITY;
	protected long mSize = 0;
	protected String mPermission = "";
	protected long mModifiedTimeL = -1;
	protected String mModifiedTime = "";
	protected String mPath = "";
	protected boolean mIsShared = false;
	protected String mVersion = "";
	protected ProtocolType mProtocolType = ProtocolType.OTHER;
	protected RemoteError mError = new RemoteError();
	/**
	 * Null until getDisplayName first runs, which then computes it from the path.
	 */
	protected String mDisplayName = null;
	public static final String SERVICE_NOT_READY = "Service is not ready";
    @Override
    public String getDisplayName() {
        // Cached once, so a later change to mPath does not refresh the display name.
        if (mDisplayName == null) {
            mDisplayName = PathHelper.getDisplayName(getPath());
        }
        return mDisplayName;
    }

    @Override
    public String getDisplayPath() {
        return PathHelper.getDisplayPath(getPath());
    }

	@Override
	public boolean isLink() {
		return false;
	}

	@Override
	public ExplorerEntry getSrcLink() {
		return null;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public boolean isFile() {
		return mBasicType == FileType.FILE ? true : false;
	}

	@Override
	public String getLastModifiedTime() {
		// Formats only while the cached string is empty. With the default mModifiedTimeL of -1,
		// this formats the instant one millisecond before the epoch.
		if (TextUtils.isEmpty(mModifiedTime))
			mModifiedTime = DATE_FORMAT.format(new Date(mModifiedTimeL));
		return mModifiedTime;
	}

	@Override
	public FileType getType() {
		return mFileType;
	}

	@Override
	public boolean isDirectory() {
		return mBasicType == FileType.DIRECTORY ? true : false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public long getSize() {
		return mSize;
	}

	@Override
	public String getPermission() {
		return mPermission;
	}

	@Override
	public String getParentPath() {
		return mParent;
	}

	public abstract String getUrl() throws IOException;

	@Override
	public void send(Context context) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean thumbCreatable() {
		return false;
	}

	@Override
	public boolean shouldShowLoading() {
		return true;
	}

	public boolean isShared() {
		return mIsShared;
	}

	@Override
	public int getIconResId() {
		// Directories pick a shared or plain folder icon by a MIME-style key, and files fall back
		// to the inherited icon lookup.
		return isDirectory() ? (isShared() ? IconMap.getInstance().getIcon(
				"vnd.android.cursor.dir/vnd.mivavan.directory.shared") : IconMap
				.getInstance().getIcon("vnd.android.cursor.dir/vnd.mivavan.directory"))
				: super.getIconResId();
	}

	@Override
	public ActionSet getActions(Context context) {
		ActionSet actions = new ActionSet();
		if (isDirectory()) {
			actions.add(R.string.refresh, R.drawable.ico_refresh, R.id.action_refresh);
			actions.add(R.string.download_directory, R.drawable.ico_download, R.id.action_download);
			actions.add(R.string.create_new, R.drawable.ico_create_new, R.id.action_create_directory);
			actions.add(R.string.rename, R.drawable.ico_rename, R.id.action_rename);
			actions.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);
			// Whether the playlist and play-music actions appear depends only on bit 0: an extra
			// value of 3 adds them and 2 does not. These two actions use the four-argument add
			// with 0.
			int extra = getExtraMetaInfo();
			// lowest bit: directory contains media
			if ((extra & 1) != 0) {
				actions.add(R.string.add_to_playlist, R.drawable.ico_play, R.id.action_add_to_playlist,
						0);
				actions.add(R.string.play_music, R.drawable.ico_play, R.id.action_play_music, 0);
			}
		} else if (!isLink()) {
			// Only SOUND entries get an extra action, and it is placed before download.
			switch (getType()) {
			case SOUND:
				actions.add(R.string.add_to_playlist, R.drawable.ico_play, R.id.action_add_to_playlist);
				break;
			}
			actions.add(R.string.download, R.drawable.ico_download, R.id.action_download);
			actions.add(R.string.rename, R.drawable.ico_rename, R.id.action_rename);
			actions.add(R.string.properties, R.drawable.ico_properties, R.id.action_properties);
		}
		return actions;
	}

	@Override
	public String getPath() {
		return mPath;
	}

	@Override
	public boolean canRead() {
		return true;
	}

	@Override
	public boolean canWrite() {
		return true;
	}

	@Override
	public void excute(Context context, String type) throws IOException {
		// A null or empty url makes this call do nothing. An IOException from getUrl propagates to
		// the caller.
		String url = getUrl();
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), type);
			// NEW_TASK is needed because the context may be a non-Activity context, such as the
			// application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * The view format is ignored, and the call behaves like the two-argument excute.
	 */
	public void excute(Context context, String type, RemoteEntry.REMOTEVIEWTYPE format) throws IOException {
		excute(context, type);
	}

	/**
	 * No thumbnail data, matching thumbCreatable returning false.
	 */
	public byte[] getThumbData() throws IOException {
		return null;
	}

	public String getVersion() {
		return mVersion;
	}

	@Override
	public ProtocolType getProtocolType() {
		return mProtocolType;
	}

	@Override
	public boolean isStable() {
		return false;
	}

	@Override
	public PropertiesProvider getPropertiesProvider(Context context) {
		ArrayList<NameValuePair.StringNameValuePair> list = new ArrayList<NameValuePair.StringNameValuePair>();

		// file name
		list.add(new NameValuePair.StringNameValuePair(context.getString(R.string.file_name),
				getDisplayName()));

		// location
		String locationName = PathHelper.getDisplayPath(getParentPath());
		if (TextUtils.isEmpty(locationName))
			locationName = context.getString(R.string.na);
		list.add(new NameValuePair.StringNameValuePair(context.getString(R.string.location), locationName));

		// Only files get an extension row; directories show name, location and modified time.
		if (isFile()) {
			String fileType = getExtension();
			if (TextUtils.isEmpty(fileType))
				fileType = context.getString(R.string.na);
			list.add(new NameValuePair.StringNameValuePair(context.getString(R.string.extension),
					fileType));// extension
		}
		// last modified time
		String lastModifiedDate = getLastModifiedTime();
		if (TextUtils.isEmpty(lastModifiedDate))
			lastModifiedDate = context.getString(R.string.na);
		list.add(new NameValuePair.StringNameValuePair(context.getString(R.string.last_modified_time),
				lastModifiedDate));

		return new PropertiesProvider.SimplePropertiesProvider(list);
	};
	
	@Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as "", so after a round trip a null name, parent, permission or
        // path becomes an empty string. mVersion is written as it is.
        dest.writeString(getName() == null ? "" : getName());
        dest.writeString(getParentPath() == null ? "" : getParentPath());
        // Enums travel by name and are restored with valueOf, which throws
        // IllegalArgumentException if the reading side lacks that constant name.
        dest.writeString(mBasicType.name());
        dest.writeString(mFileType.name());
        dest.writeLong(getSize());
        dest.writeString(getPermission() == null ? "" : getPermission());
        dest.writeLong(mModifiedTimeL);
        dest.writeString(getPath() == null ? "" : getPath());
        dest.writeString(mProtocolType.name());
        dest.writeInt(mIsShared ? 1 : 0);
        dest.writeString(mVersion);
    }
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so any change must be made
	 * in both places.
	 */
	protected CloudEntry(Parcel in) {
	    mName = in.readString();
        mParent = in.readString();
        mBasicType = FileType.valueOf(in.readString());
        mFileType = FileType.valueOf(in.readString());
        mSize = in.readLong();
        mPermission = in.readString();
        mModifiedTimeL = in.readLong();
        mPath = in.readString();
        mProtocolType = ProtocolType.valueOf(in.readString());
        // Any value other than 1 reads as not shared.
        mIsShared = in.readInt() == 1 ? true : false;
        mVersion = in.readString();
    }
	
	/**
	 * Leaves every field at its declared default for subclasses to fill.
	 */
	protected CloudEntry() {
	}
}
