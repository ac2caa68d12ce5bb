/*
 * Creates a file or directory under a parent entry after asking the user for its name. createFile
 * and createDirectory each show an InputDialog whose listener either reports an empty name on the
 * caller's callback or starts the matching task with a ParamHolder. Both tasks ask the factory
 * whether the name already exists, obtain write permission on the parent, create the entry and
 * restore the permission in finally. Results reach the caller through an adapter callback that
 * forwards onFail and onSuccess.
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

public class CreateNewTask {
    /**
     * Returns right after showing the dialog; the work, and any callback, happens only once the
     * user enters a name.
     */
    public static void createFile(final ExplorerEntry parentDirectory,
                                  final TaskCallBack<ExplorerEntry, Void> callback, final Context context) {

        InputDialog.OnInputListener listener = new InputDialog.OnInputListener() {
            @Override
            public void onInput(String newName) {
                // An empty name fails on the caller's callback without starting a task.
                if (newName.length() == 0) {
                    callback.onFail(new Throwable(context.getString(R.string.msg_empty_file_name)));
                } else {
                    (new CreateFileTask(context))
                            .setCallback(new TaskCallBack.SimpleTaskCallback<Void>() {
                                @Override
                                public void onFail(Throwable exception) {
                                    callback.onFail(exception);
                                }

                                @Override
                                public void onSuccess(Void result) {
                                    callback.onSuccess(result);
                                }
                            })
                            .execute(new ParamHolder(parentDirectory, newName));
                }
            }
        };

        InputDialog.showDialog(context, R.string.file, listener, R.string.untitled);
    }

    /**
     * Follows the same flow as createFile, but the dialog uses the directory title and the task is
     * CreateDirectoryTask.
     */
    public static void createDirectory(final ExplorerEntry parentDirectory,
                                       final TaskCallBack<ExplorerEntry, Void> callback, final Context context) {

        InputDialog.OnInputListener listener = new InputDialog.OnInputListener() {
            @Override
            public void onInput(String newName) {
                if (newName.length() == 0) {
                    callback.onFail(new Throwable(context.getString(R.string.msg_empty_file_name)));
                } else {
                    (new CreateDirectoryTask(context))
                            .setCallback(new TaskCallBack.SimpleTaskCallback<Void>() {
                                @Override
                                public void onFail(Throwable exception) {
                                    callback.onFail(exception);
                                }

                                @Override
                                public void onSuccess(Void result) {
                                    callback.onSuccess(result);
                                }
                            })
                            .execute(new ParamHolder(parentDirectory, newName));
                }
            }
        };

        InputDialog.showDialog(context, R.string.directory, listener, R.string.untitled);
    }

    static class CreateDirectoryTask extends BaseTask.SimpleTask<ParamHolder, Void> {

        private Context mContext;

        public CreateDirectoryTask(Context context) {
            mContext = context.getApplicationContext();
        }

        @Override
        protected Void doInBackground(ParamHolder... params) {
            ExplorerEntry parentDir = params[0].parentDir;
            String newName = params[0].newName;

            // Null from isExists is treated as a generic error, and an entry that physically
            // exists is treated as a name clash, so creation runs only for a free name.
            ExplorerEntry fileIfExist = MasterFactory.getInstance().isExists(parentDir.getPath(), newName);

            if (fileIfExist == null) {
                fail(new Throwable(mContext.getString(R.string.error)));

            } else if (fileIfExist.isPhysicallyExist()) {
                fail(new Throwable(mContext.getString(R.string.msg_name_existed)));

            } else {
                PermissionModifier perm = new PermissionModifier();
                try {
                    // Write permission on the parent is obtained before creating, and
                    // restorePermission in finally undoes it even when creation throws.
                    if (perm.getWritePermission(parentDir)) {
                        parentDir.createNewDirectory(newName);
                    } else
                        fail(new Throwable(mContext.getString(R.string.msg_not_enough_permission)));

                } catch (IOException e) {
                    fail(e);
                } finally {
                    perm.restorePermission();
                }
            }
            return null;
        }

    }

    /**
     * Mirrors CreateDirectoryTask but calls createNewFile and passes plain strings to fail. It
     * keeps the context as given rather than the application context.
     */
    static class CreateFileTask extends BaseTask.SimpleTask<ParamHolder, Void> {

        private Context mContext;

        public CreateFileTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(ParamHolder... params) {
            ExplorerEntry parentDir = params[0].parentDir;
            String newName = params[0].newName;

            ExplorerEntry fileIfExist = MasterFactory.getInstance().isExists(parentDir.getPath(), newName);

            if (fileIfExist == null) {
                fail(mContext.getString(R.string.error));
            } else if (fileIfExist.isPhysicallyExist()) {
                fail(mContext.getString(R.string.msg_name_existed));

            } else {
                PermissionModifier perm = new PermissionModifier();

                try {
                    if (perm.getWritePermission(parentDir)) {
                        parentDir.createNewFile(newName);
                    } else
                        fail(mContext.getString(R.string.msg_not_enough_permission));

                } catch (IOException e) {
                    fail(e);
                } finally {
                    perm.restorePermission();
                }
            }

            return null;
        }
    }

    /**
     * Holds the parent directory and the chosen name, passed to either task's execute.
     */
    static class ParamHolder {
        ExplorerEntry parentDir;
        String newName;

        public ParamHolder(ExplorerEntry parentDir, String newName) {
            this.parentDir = parentDir;
            this.newName = newName;
        }
    }

}
