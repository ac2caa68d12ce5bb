/*
 * Renames one entry after asking the user for a new name in an input dialog prefilled with the
 * current name. The listener rejects an empty name right away; otherwise it runs Task, whose
 * result reaches the caller's callback through an adapter. Task refuses names already taken in the
 * parent directory and renames only after write permission is granted, restoring the permission
 * afterwards.
 */
package com.mivavan.filemanager.android.engine.task;

import android.content.Context;

import com.mivavan.explorer.local.root.PermissionModifier;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.ui.dialog.InputDialog;

import java.io.IOException;

public class RenameTask {
    public static void rename(final Context context, final TaskCallBack<ExplorerEntry, Void> callback, final ExplorerEntry file) {
        InputDialog.OnInputListener listener = new InputDialog.OnInputListener() {

            @Override
            public void onInput(String txt) {
                // Only the empty string is rejected; a name made of spaces is passed on to the
                // task.
                if (txt.length() == 0) {
                    callback.onFail(new Throwable(context.getString(R.string.msg_empty_file_name)));
                } else {
                    // The adapter forwards only failure and success, so the caller's callback
                    // receives no progress reports from this task.
                    new Task(context).setCallback(new TaskCallBack.SimpleTaskCallback<Void>() {

                        @Override
                        public void onFail(Throwable exception) {
                            callback.onFail(exception);
                        }

                        @Override
                        public void onSuccess(Void result) {
                            callback.onSuccess(result);
                        }
                    }).execute(new ParamHolder(file, txt));
                }
            }
        };
        InputDialog.showDialog(context, R.string.rename, listener, file.getName());
    }

    static class ParamHolder {
        ExplorerEntry entry;
        String newName;

        /**
         * The first argument is the entry being renamed, not its parent; doInBackground takes the
         * parent path from it.
         */
        public ParamHolder(ExplorerEntry parentDir, String newName) {
            this.entry = parentDir;
            this.newName = newName;
        }

    }

    static class Task extends BaseTask.SimpleTask<ParamHolder, Void> {

        private Context mContext;

        public Task(Context context) {
            mContext = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(ParamHolder... params) {
            ExplorerEntry entry = params[0].entry;
            String newName = params[0].newName;

            // Resolves the would-be entry in the same parent directory; null means it could not be
            // resolved, and a physically existing one means the name is taken.
            ExplorerEntry abstractfile = MasterFactory.getInstance().isExists(entry.getParentPath(), newName);
            if (abstractfile == null) {
                fail(mContext.getString(R.string.error));
            } else if (abstractfile.isPhysicallyExist()) {
                fail(mContext.getString(R.string.msg_name_existed));
            } else {
                PermissionModifier permission = new PermissionModifier();
                try {
                    if (permission.getWritePermission(entry)) {
                        entry.renameTo(newName);
                    } else {
                        fail(mContext.getString(R.string.msg_not_enough_permission));
                    }
                } catch (IOException ex) {
                    fail(ex);
                } finally {
                    permission.restorePermission();
                }
            }
            return null;
        }
    }
}
