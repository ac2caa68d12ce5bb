/*
 * Offers a "create new" item under the cloud root that asks the user for a cloud protocol and then
 * opens the matching sign-in screen. excute needs an Activity: it shows the cloud selector dialog,
 * and the chosen type goes through the callback into createProfile. createProfile either builds an
 * explicit Intent and starts it for result, or hands the two username-and-password services to
 * BasicAuthenticationActivity.start. Any other context only gets an error toast.
 */
package com.mivavan.explorer.engine.filesystem.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.fs.ActionEntry;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.engine.filesystem.special.CloudRootEntry;
import com.mivavan.explorer.ui.activity.authen.BasicAuthenticationActivity;
import com.mivavan.explorer.ui.activity.authen.BoxAuthenticationActivity;
import com.mivavan.explorer.ui.activity.authen.DropboxAuthenticationActivity;
import com.mivavan.explorer.ui.activity.authen.GoogleDriveAuthenticationActivity;
import com.mivavan.explorer.ui.activity.authen.SkyDriveAuthenticationActivity;
import com.mivavan.explorer.ui.activity.authen.Ubuntu1AuthenticationActivity;
import com.mivavan.explorer.ui.dialog.ProtocolSelectorDialog;
import com.mivavan.explorer.utils.SuperToast;

public class CreateCloudProfileEntry extends ActionEntry {

    public CreateCloudProfileEntry(Context context) {
        super(context);
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        return new CloudRootEntry(getContext());
    }

    @Override
    public String getParentPath() {
        return "mivavan://clouds";
    }

    @Override
    public String getPath() {
        // A constant, so every instance reports the same special path regardless of its context.
        return "mivavan://special/CreateCloudProfileEntry";
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.create_new);
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_action_create_new;
    }

    /**
     * Maps each listed protocol to its authentication screen. A type not handled by the switch
     * leaves intent null, so nothing is started. SUGARSYNC and YANDEX return early because
     * BasicAuthenticationActivity.start launches its own screen and no Intent is built here.
     */
    final void createProfile(Activity activity, ProtocolType type) {
        Intent intent = null;
        switch (type) {
            case DROPBOX:
                intent = new Intent(activity, DropboxAuthenticationActivity.class);
                break;
            case BOX:
                intent = new Intent(activity, BoxAuthenticationActivity.class);
                break;
            case SKYDRIVE:
                intent = new Intent(activity, SkyDriveAuthenticationActivity.class);
                break;
            case GOOGLEDATA:
                intent = new Intent(activity, GoogleDriveAuthenticationActivity.class);
                break;
            case UBUNTU1:
                intent = new Intent(activity, Ubuntu1AuthenticationActivity.class);
                break;
            case SUGARSYNC:
                BasicAuthenticationActivity.start(activity, ProtocolType.SUGARSYNC);
                return;
            case YANDEX:
                BasicAuthenticationActivity.start(activity, ProtocolType.YANDEX);
                return;
        }
        // Request code 203 is handed back to the starting activity's onActivityResult when the
        // sign-in screen finishes.
        if (intent != null)
            activity.startActivityForResult(intent, 203);
    }

    @Override
    public void excute(Context context) {
        final Activity activity;
        // The Activity both hosts the dialog and starts the sign-in screen for result, so it is
        // held in a final local that the anonymous callback can capture.
        if (context instanceof Activity) {
            activity = (Activity) context;
            ProtocolSelectorDialog.showCloudSelectorDialog(context, new Consumable<ProtocolType>() {
                @Override
                public boolean consume(ProtocolType protocolType) {
                    createProfile(activity, protocolType);
                    return false;
                }
            });
        } else {
            SuperToast.showError(context, R.string.err_out_of_activity);
        }
    }

}
