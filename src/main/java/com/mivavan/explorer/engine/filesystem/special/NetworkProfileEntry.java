package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;
import android.text.TextUtils;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.db.DbHelper;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.NameValuePair;
import com.mivavan.explorer.core.util.NameValuePair.StringNameValuePair;
import com.mivavan.explorer.core.util.PropertiesProvider;

import java.io.IOException;
import java.util.ArrayList;

public class NetworkProfileEntry extends SpecialDirectoryEntry {

    /**
     * Shared with CloudProfileEntry, which reads it for name, icon and properties.
     */
    protected Profile mProfile = null;
    /**
     * Cache for the remote entry; it stays null until getSrcLink succeeds.
     */
    protected ExplorerEntry mEntry = null;

    NetworkProfileEntry(Context context, Profile profile) {
        super(context);
        mProfile = profile;
    }

    /**
     * Cloud protocols get the CloudProfileEntry subtype; every other protocol gets this class.
     */
    public static NetworkProfileEntry create(Context context, Profile profile) {
        ProtocolType type = profile.getProtocol();
        if (type.isCloud()) {
            return new CloudProfileEntry(context, profile);
        } else {
            return new NetworkProfileEntry(context, profile);
        }
    }

    public static NetworkProfileEntry create(Context context, String path) {
        // path = mivavan://profiles/<id>
        long id = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
        Profile profile = DbHelper.getInstance(context).getProfile(Long.valueOf(id));
        return create(context, profile);
    }

    public ArrayList<ExplorerEntry> getChilds(Context context) throws IOException {
        // Uses the cached mEntry without calling getSrcLink, so it depends on that method having
        // filled the cache.
        return mEntry.getChilds(context);
    }

    @Override
    public String getPath() {
        // Same form that create(Context, String) parses back to an id.
        return "mivavan://profiles/" + mProfile.getId();
    }


    public String getName() {
        // The alias wins when present; otherwise the URL-decoded hostname is shown.
        return TextUtils.isEmpty(mProfile.getAlias()) ? MiscUtils.decodeURL(mProfile.getHostname()) : mProfile.getAlias();
    }

    @Override
    public String getParentPath() {
        return "mivavan://networks";
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return new NetworkRootDirectory(getContext());
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_network_computer;
    }

    @Override
    public String getSecondaryInfo(Context context) {
        // Shows the enum constant name, e.g. FTP or SMB, rather than a localized label.
        return mProfile.getProtocol().name();
    }

    @Override
    public String getPermission() {
        // The permission column carries the hostname for profiles.
        return mProfile.getHostname();
    }

    @Override
    public boolean isLink() {
        return true;
    }

    @Override
    public ExplorerEntry getSrcLink(Context context) {
        // Built on first call only. If an IOException occurs, mEntry stays null and the next call
        // tries again.
        if (mEntry == null) {
            try {
                mEntry = MasterFactory.getInstance().createEntry(context, mProfile.getProtocol(), mProfile.getServerUrl(), mProfile.getAlias(), null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mEntry;
    }

    public Profile getProfile() {
        return mProfile;
    }

    @Override
    public boolean shouldShowLoading() {
        return true;
    }

    @Override
    public PropertiesProvider getPropertiesProvider(Context context) {
        String address = mProfile.getHostname();
        String alias = TextUtils.isEmpty(mProfile.getAlias()) ? context.getString(R.string.na) : mProfile.getAlias();
        // A non-empty ext3 value makes the username row show the localized anonymous label;
        // otherwise the stored username is shown.
        String username = TextUtils.isEmpty(mProfile.getExt3()) ? mProfile.getUsername() : context.getString(R.string.anonymous);
        String mProtocol = "";
        ProtocolType type = mProfile.getProtocol();
        // Protocols not listed leave the protocol row as an empty string.
        switch (type) {
            case FTP:
                mProtocol = context.getString(R.string.ftp);
                break;
            case FTPS:
                mProtocol = context.getString(R.string.ftps);
                break;
            case SFTP:
                mProtocol = context.getString(R.string.sftp);
                break;
            case SMB:
                mProtocol = context.getString(R.string.smb);
                break;
            case WEBDAV:
                mProtocol = context.getString(R.string.webdav);
                break;
            case YANDEX:
                mProtocol = context.getString(R.string.Yandex);
                break;
        }

        ArrayList<StringNameValuePair> nvs = new ArrayList<StringNameValuePair>();
        nvs.add(new StringNameValuePair(context.getString(R.string.address), address));
        nvs.add(new StringNameValuePair(context.getString(R.string.alias), alias));
        nvs.add(new StringNameValuePair(context.getString(R.string.username), username));
        nvs.add(new StringNameValuePair(context.getString(R.string.protocol), mProtocol));
        return new PropertiesProvider.SimplePropertiesProvider(this, nvs);
    }

    @Override
    public ArrayList getActions(Context context) {
        // Builds its own list instead of extending the base actions, so SET_STARTUP and
        // CREATE_SHORTCUT are not offered.
        ArrayList<ACTION> actions = new ArrayList<ACTION>();
        actions.add(ACTION.EDIT_PROFILE);
        actions.add(ACTION.DELETE_PROFILE);
        actions.add(ACTION.ADD_BOOKMARK);
        actions.add(ACTION.PROPERTIES);
        return actions;
    }
}
