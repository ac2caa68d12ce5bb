/*
 * Asks the launcher to add a home-screen shortcut for an entry. The target intent opens
 * ShortcutActivity with the entry's path in a bundle, and a broadcast carries that intent together
 * with the entry's name and an icon.
 */
package com.mivavan.filemanager.android.engine.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.filemanager.android.ui.activity.ShortcutActivity;
import com.mivavan.filemanager.utils.FileUtils;

public class CreateShortcutTask {
    public static void createShortcut(Context context, ExplorerEntry file) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        Bundle bundle = new Bundle();
        bundle.putString("com.mivavan.filemanager/path", file.getPath());
        sendIntent.putExtras(bundle);
        sendIntent.setClass(context, ShortcutActivity.class);
        // NEW_TASK lets the shortcut start the activity from outside any existing task of this
        // app.
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // This outer intent carries the view intent as the shortcut's target, plus the label and
        // icon.
        Intent installIntent = new Intent();
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, sendIntent);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                file.getName());

        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                FileUtils.buildShortcutIcon(context, file));

        // The install request is a broadcast, so nothing is returned and success is not known
        // here.
        installIntent
                .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        context.sendBroadcast(installIntent);
    }
}
