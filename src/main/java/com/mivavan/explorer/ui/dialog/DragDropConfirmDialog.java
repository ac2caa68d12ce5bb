/*
 * Builds confirmation dialogs for dropping entries onto a destination. createDialogBuilder makes
 * the shared body, which lists the sources and the destination, and each show method adds buttons
 * that map to one ACTION. The chosen action is passed to the consumable after setDirect;
 * dismissing without a choice passes nothing.
 */
package com.mivavan.explorer.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.LocalEntry;
import com.mivavan.explorer.core.fs.local.compressed.CompressedEntry;
import com.mivavan.explorer.core.util.Consumable;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.engine.filesystem.special.AppEntry;
import com.mivavan.explorer.engine.filesystem.special.library.MusicPlaylistDirEntry;
import com.mivavan.explorer.utils.ResourceHelper;

public class DragDropConfirmDialog {

    /**
     * Sources are joined with newlines and no trailing one, so sources a and b give "a\nb". App
     * entries, and every source when the destination is a playlist, are shown by name rather than
     * display path.
     */
    private static AlertDialog.Builder createDialogBuilder(Context context, ExplorerEntry[] srcs, ExplorerEntry dest) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        StringBuilder b = MiscUtils.getStringBuilder();
        boolean first = true;
        for (ExplorerEntry src : srcs) {
            if (first)
                first = false;
            else {
                b.append('\n');
            }
            if (src instanceof AppEntry || dest instanceof MusicPlaylistDirEntry)
                b.append(src.getName());
            else
                b.append(src.getDisplayPath());
        }

        View contentView = ResourceHelper.getInflater(context).inflate(R.layout.dialog_dad_confirm, null);
        ((TextView) contentView.findViewById(R.id.text_src_path))
                .setText(b.toString());
        builder.setView(contentView);
        // A playlist destination is shown by name; any other destination is shown by display path.
        if (dest instanceof MusicPlaylistDirEntry){
            ((TextView) contentView.findViewById(R.id.text_dest_path)).setText(dest.getName());
        } else {
            ((TextView) contentView.findViewById(R.id.text_dest_path)).setText(dest.getDisplayPath());
        }

        builder.setTitle(R.string.confirm);
        return builder;
    }

    /**
     * Positive copies, neutral moves and negative zips. Zip is offered only when the destination
     * is local and not a compressed entry.
     */
    public static void showDialog(Context context, final Consumable consumable, ExplorerEntry[] srcs, ExplorerEntry dest) {

        AlertDialog.Builder builder = createDialogBuilder(context, srcs, dest);

        builder.setTitle(R.string.confirm);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        consumable.consume(ACTION.COPY.setDirect());
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        consumable.consume(ACTION.CUT.setDirect());
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        consumable.consume(ACTION.ZIP.setDirect());
                        break;
                }
            }
        };

        builder.setPositiveButton(R.string.copy, listener);
        builder.setNeutralButton(R.string.move, listener);

        // A CompressedEntry check is needed here because it is tested as a kind of LocalEntry;
        // without it, a zip action could target a compressed destination.
        if (dest instanceof LocalEntry && !(dest instanceof CompressedEntry)) {
            builder.setNegativeButton(R.string.zip, listener);
        }

        builder.show();
    }

    /**
     * For app sources there are two choices, copying the APK or copying the app data, and no
     * negative button.
     */
    public static void showAppDialog(Context context, final Consumable consumable, ExplorerEntry[] srcs, ExplorerEntry dest) {

        AlertDialog.Builder builder = createDialogBuilder(context, srcs, dest);

        builder.setTitle(R.string.confirm);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        consumable.consume(ACTION.COPY_APK.setDirect());
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        consumable.consume(ACTION.COPY_APP_DATA.setDirect());
                        break;
                }
            }
        };

        builder.setPositiveButton(R.string.copy_apk, listener);
        builder.setNeutralButton(R.string.copy_app_data, listener);

        builder.show();
    }

    /**
     * A playlist drop offers a single choice, adding to the playlist.
     */
    public static void showPlaylistDialog(Context context, final Consumable consumable, ExplorerEntry[] srcs, ExplorerEntry dest) {

        AlertDialog.Builder builder = createDialogBuilder(context, srcs, dest);

        builder.setTitle(R.string.confirm);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        consumable.consume(ACTION.ADD_TO_CONTENT_PLAYLIST.setDirect());
                        break;

                }
            }
        };

        builder.setPositiveButton(R.string.add_to_playlist, listener);

        builder.show();
    }

    /**
     * A compressed drop offers a single choice, extracting to the destination.
     */
    public static void showCompressDialog(Context context, final Consumable consumable, ExplorerEntry[] srcs, ExplorerEntry dest) {

        AlertDialog.Builder builder = createDialogBuilder(context, srcs, dest);

        builder.setTitle(R.string.confirm);

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        consumable.consume(ACTION.EXTRACT_TO.setDirect());
                        break;

                }
            }
        };

        builder.setPositiveButton(R.string.extract, listener);

        builder.show();
    }
}
