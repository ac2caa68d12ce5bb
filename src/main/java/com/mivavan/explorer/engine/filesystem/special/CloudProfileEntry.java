/*
 * Presents one saved cloud-storage profile as a directory entry under the cloud root. The
 * constructor resolves the profile's protocol once into a display name held in mProtocol;
 * getLastModifiedTime and the properties sheet both show that name. Listing children and resolving
 * the link target come from NetworkProfileEntry, while name, parent, icon and actions are
 * overridden for cloud profiles.
 */
package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.remote.Profile;
import com.mivavan.explorer.core.util.NameValuePair;
import com.mivavan.explorer.core.util.NameValuePair.StringNameValuePair;
import com.mivavan.explorer.core.util.PropertiesProvider;

import java.util.ArrayList;

public class CloudProfileEntry extends NetworkProfileEntry {
    /**
     * Localized display name of the cloud service, fixed at construction; it stays null when the
     * protocol matches none of the cases below.
     */
    private String mProtocol;

    CloudProfileEntry(Context context, Profile profile) {
        super(context, profile);
        ProtocolType type = profile.getProtocol();
        // No default branch: a protocol outside these seven leaves mProtocol null.
        switch (type) {
            case BOX:
                mProtocol = context.getString(R.string.box);
                break;
            case DROPBOX:
                mProtocol = context.getString(R.string.dropbox);
                break;
            case GOOGLEDATA:
                mProtocol = context.getString(R.string.googledrive);
                break;
            case SKYDRIVE:
                mProtocol = context.getString(R.string.skydrive);
                break;
            case SUGARSYNC:
                mProtocol = context.getString(R.string.sugarsync);
                break;
            case UBUNTU1:
                mProtocol = context.getString(R.string.ubuntu1);
                break;
            case YANDEX:
                mProtocol = context.getString(R.string.Yandex);
                break;
        }
    }

    @Override
    public String getName() {
        // Cloud profiles are named by account username, whereas network profiles use alias or
        // host.
        return mProfile.getUsername();
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        // The context argument is ignored; the entry's own context builds a fresh cloud root each
        // call.
        return new CloudRootEntry(getContext());
    }

    @Override
    public String getParentPath() {
        // Must match CloudRootEntry.getPath so the parent path and the parent entry agree.
        return "mivavan://clouds";
    }

    @Override
    public String getLastModifiedTime() {
        // The modified-time slot shows the service name instead of a timestamp.
        return mProtocol;
    }

    @Override
    public PropertiesProvider getPropertiesProvider(Context context) {
        String username = mProfile.getUsername();
        String mProtocol = this.mProtocol;

        ArrayList<StringNameValuePair> nvs = new ArrayList<StringNameValuePair>();
        nvs.add(new StringNameValuePair(context.getString(R.string.username), username));
        nvs.add(new StringNameValuePair(context.getString(R.string.protocol), mProtocol));
        return new PropertiesProvider.SimplePropertiesProvider(this, nvs);
    }

    @Override
    public int getIconResId() {
        switch (mProfile.getProtocol()) {
            case BOX:
                return R.drawable.mimetype_dir_box;
            case DROPBOX:
                return R.drawable.mimetype_dir_dropbox;
            case GOOGLEDATA:
                return R.drawable.mimetype_dir_gdrive;
            case SKYDRIVE:
                return R.drawable.mimetype_dir_skydrive;
            case SUGARSYNC:
                return R.drawable.ico_sugarsync;
            case UBUNTU1:
                return R.drawable.ico_ububtu1;
            case YANDEX:
                return R.drawable.mimetype_dir_yandex;
        }
        // Reached for any protocol not listed, including when the switch matches nothing.
        return R.drawable.mimetype_dir_cloud;
    }

    @Override
    public ArrayList getActions(Context context) {
        ArrayList<ACTION> actions = super.getActions(context);
        // The parent's list is EDIT_PROFILE, DELETE_PROFILE, ADD_BOOKMARK, PROPERTIES; removing
        // the first leaves delete, bookmark and properties.
        actions.remove(ACTION.EDIT_PROFILE);
        return actions;
    }
}
