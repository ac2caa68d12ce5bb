/*
 * Builds the app's action pickers: a plain item dialog from a menu resource or menu items, and a
 * context-menu dialog or a quick action panel listing the actions an ExplorerEntry reports. The
 * chosen position is mapped back to an action id and passed to the caller's listener, together
 * with the entry where there is one. Both entry builders drop the create-shortcut action unless
 * the store_app_source integer resource is 1.
 */
package com.mivavan.explorer.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MenuItem;

import com.mivavan.common.menuinflater.SimpleMenu;
import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.IOnActionConfirmListener;
import com.mivavan.explorer.engine.IOnActionListener;
import com.mivavan.explorer.ui.theme.ExplorerTheme;
import com.mivavan.explorer.ui.theme.ThemedContext;
import com.mivavan.explorer.ui.view.actionpanel.QuickActionPanel;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.util.ActionSet;
import com.mivavan.explorercore.util.menu.ActionInfo;

import java.util.ArrayList;

public class ExplorerDialogUtil {

    public static void showMenu(Context context, String title, int menuResId, final IOnActionConfirmListener listener) {
        ArrayList<MenuItem> menus = SimpleMenu.inflate(context, menuResId);
        showMenu(context, title, menus, listener);
    }

    /**
     * Titles and ids are copied into parallel arrays, so the position the dialog reports indexes
     * the matching action id.
     */
    public static void showMenu(Context context, String title, ArrayList<MenuItem> menus, final IOnActionConfirmListener listener) {
        final int[] actions = new int[menus.size()];
        final CharSequence[] items = new CharSequence[menus.size()];
        for (int i = 0; i < menus.size(); i++) {
            items[i] = menus.get(i).getTitle();
            actions[i] = menus.get(i).getItemId();
        }

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                listener.onAction(actions[which]);
            }
        };

        AlertDialog.Builder b = new AlertDialog.Builder(context).setItems(items, clickListener);
        b.setTitle(title);
        b.create().show();
    }

    public static void showContextMenu(final ExplorerEntry file, Context context, final IOnActionListener listener) {
        final ActionSet actions = file.getActions(context);

        if (context.getResources().getInteger(R.integer.store_app_source) != 1) {
            // remove Shot cut action in other app source
            actions.removeAction(R.id.action_create_shortcut);
        }

        // No dialog is shown when the entry offers no actions.
        if (actions.size() > 0) {
            // Labels come from the filtered set, and the click handler indexes that same set, so
            // each position maps to the action whose label was shown.
            String[] items = new String[actions.size()];
            for (int i = 0; i < actions.size(); i++) {
                items[i] = context.getString(actions.get(i).labelResId);
            }
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do the corresponding action which
                    listener.onAction(actions.get(which).actionResId, file);
                }
            };

            AlertDialog.Builder b = new AlertDialog.Builder(context).setItems(items, clickListener);
            b.setTitle(file.getDisplayName());
            b.create().show();
        }
    }

    /**
     * Returns null when no actions remain, so callers must check before showing the panel.
     */
    public static QuickActionPanel buildQuickActionPanel(final ExplorerEntry file, Context context, ExplorerTheme theme, final IOnActionListener listener) {
        final ActionSet actions = file.getActions(context);

        if (context.getResources().getInteger(R.integer.store_app_source) != 1) {
            // remove Shot cut action in other app source
            actions.removeAction(R.id.action_create_shortcut);
        }

        if (actions.size() > 0) {
            QuickActionPanel qap = new QuickActionPanel(new ThemedContext(context, theme));

            for (ActionInfo item : actions) {
                // Items are added in set order, so the position the panel reports on click indexes
                // the same action in the set.
                qap.addActionItem(new ActionInfo(item.labelResId, item.iconResId, item.actionResId));
            }

            qap.setOnActionItemClickListener(new QuickActionPanel.OnActionItemClickListener() {

                @Override
                public void onItemClick(int pos) {
                    // do the corresponding action which
                    listener.onAction(actions.get(pos).actionResId, file);
                }
            });

            return qap;
        }

        return null;
    }

}
