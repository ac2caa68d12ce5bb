package com.mivavan.explorer.ui.fragment;

import android.content.DialogInterface;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.engine.task.CreateAndWriteTask;
import com.mivavan.explorer.utils.DialogUtil;

/**
 * Offers to save the checksum text next to the checked file.
 */
class ActionExcutorFragment$23 implements DialogInterface.OnClickListener {
    final StringBuilder val$builder;
    final ExplorerEntry val$file;
    final String val$method;
    final ActionExcutorFragment fragment;

    ActionExcutorFragment$23(ActionExcutorFragment fragment, ExplorerEntry explorerEntry, String str, StringBuilder stringBuilder) {
        this.fragment = fragment;
        this.val$file = explorerEntry;
        this.val$method = str;
        this.val$builder = stringBuilder;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        switch (which) {
            // -1 is DialogInterface.BUTTON_POSITIVE; any other button only closes the dialog.
            case -1:
                this.fragment.mProgressDialog = DialogUtil.showProgress(this.fragment.getActivity());
                // For example, "/sdcard/a.zip" with method "md5" gives
                // "/sdcard/a.zip.md5.checksum".
                String path = this.val$file.getPath() + "." + this.val$method + ".checksum";
                CreateAndWriteTask.createAndWrite(this.fragment.getActivity(), path, this.val$builder.toString(), new ActionExcutorFragment$23$1(this, path));
                break;
            default:
                break;
        }
    }
}
