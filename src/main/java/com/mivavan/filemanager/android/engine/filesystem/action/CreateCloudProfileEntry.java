/*
 * An action entry, listed under the cloud root, that lets the user pick a cloud protocol and then
 * starts authentication for it. excute opens a selector dialog, and all further work happens in
 * its callback. The callback checks that the cloud service package is installed, then that no
 * profile is stored yet for the chosen type, and only then asks the master factory to
 * authenticate. getParentPath and getParent both point at the cloud root, so navigating up from
 * the entry leads there.
 */
package com.mivavan.filemanager.android.engine.filesystem.action;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.action.ActionEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.IOnProtocolSelectedListener;
import com.mivavan.filemanager.android.engine.database.RDbHelper;
import com.mivavan.filemanager.android.engine.filesystem.special.CloudRootEntry;
import com.mivavan.filemanager.android.ui.dialog.DialogUtil;
import com.mivavan.filemanager.android.ui.dialog.ProtocolSelectorDialog;
import com.mivavan.filemanager.utils.AppUtils;
import com.mivavan.remote.profile.ProtocolType;

public class CreateCloudProfileEntry extends ActionEntry {
    public static final String PATH = "mivavan://special/CreateCloudProfileEntry";

    public CreateCloudProfileEntry(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.create_new);
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public void excute(final Context context) {
        // The checks run inside the callback, so nothing happens until the user picks a protocol.
        ProtocolSelectorDialog.showCloudSelectorDialog(context, new IOnProtocolSelectedListener() {
            @Override
            public void onSelected(ProtocolType type) {
                // The plugin check comes first: without the package, authentication cannot run, so
                // the user is sent to the install prompt and the profile lookup is skipped.
                if(!MiscUtils.existPackage(context, context.getString(R.string.cloud_service_pkg))){
                    AppUtils.showLibraryRequireDialog(context, R.string.cloud_plugin_not_found, R.string.cloud_service_pkg);
                    return ;
                }

                // Only one profile per protocol is kept, so a second one for the same type is
                // refused with an error.
                if(isCloudProfileExist(context, type)){
                    DialogUtil.showError(context, R.string.profile_exist);
                    return ;
                }

                // Only DROPBOX and BOX start authentication; any other selected type falls through
                // the switch and does nothing. The path passed is a fixed string carrying the
                // protocol's scheme.
                switch (type){
                    case DROPBOX:
                        MasterFactory.getInstance().requestAuthentication(context, "dropbox://dumb");
                        break;
                    case BOX:
                        MasterFactory.getInstance().requestAuthentication(context, "box://dumb");
                        break;
                }

            }
        });
    }

    @Override
    public int getIconResId() {
        return R.drawable.ic_action_create_new;
    }

    @Override
    public String getParentPath() {
        return CloudRootEntry.PATH;
    }

    @Override
    public ExplorerEntry getParent() {
        return new CloudRootEntry(getContext());
    }

    /**
     * True when the database lookup returns a non-null profile for the type.
     */
    private boolean isCloudProfileExist(Context context, ProtocolType type){
        return RDbHelper.getInstance(context).getCloudProfile(type)!=null;
    }
}
