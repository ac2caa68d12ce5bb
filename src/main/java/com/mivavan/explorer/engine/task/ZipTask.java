/*
 * Packs a set of explorer entries into one ZIP archive inside a chosen directory, on a background
 * task. zip checks its arguments and starts Task. Task resolves the sources, takes write
 * permission on the target directory, picks a free archive name and walks each entry recursively
 * through onZip. Errors go through fail, a run that did not fail hands the archive to the media
 * scanner, and cancelling deletes the partly written file.
 */
package com.mivavan.explorer.engine.task;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.local.root.PermissionModifier;
import com.mivavan.explorer.core.util.MediaStoreScanScanner;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;
import com.mivavan.explorer.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.ArrayList;
import java.util.zip.ZipOutputStream;

public class ZipTask {
    /**
     * Set only by zip after its checks pass, so cancel must not be called before a task has
     * started.
     */
    private Task mTask;

    public void cancel() {
        // onZip checks isCancelled before every entry, so work stops at the next entry rather than
        // partway through a file.
        mTask.cancel(false);
    }

    public void zip(Context context, TaskCallBack callback, ExplorerEntry outputDirectory, ExplorerEntry... entries) {
        // Bad input is reported straight to the callback and no task is created.
        if (entries == null || entries.length == 0 || outputDirectory == null || !outputDirectory.isDirectory()) {
            callback.onFail(new Throwable(context.getString(R.string.err_invalid_parameter)));
            return;
        }

        mTask = new Task(context, outputDirectory);
        mTask.setCallback(callback).executeOnExecutor(entries);
    }

    static class Task extends BaseTask<ExplorerEntry, ExplorerEntry, Void> {
        public ExplorerEntry outputDirectory;
        private PermissionModifier mSrcPermission;
        /**
         * Full path of the archive being written, read again by onCancelled and by the media scan.
         */
        private String mOutputPath;

        public Task(Context context, ExplorerEntry outputDirectory) {
            super(context);
            mSrcPermission = new PermissionModifier(context);
            this.outputDirectory = outputDirectory;
        }

        @Override
        protected Void doInBackground(ExplorerEntry... srcs) {
            ExplorerEntry[] entries = FileUtils.getEntries(getContext(), srcs);
            BufferedOutputStream os = null;
            ZipOutputStream zos = null;
            // Kept apart from mSrcPermission, this one is used only for write access to the output
            // directory and is restored in the finally block.
            PermissionModifier permissionModifier = new PermissionModifier(getContext());
            try {
                if (!permissionModifier.getWritePermission(outputDirectory)) {
                    fail(R.string.err_permission);
                    return null;
                }
                mOutputPath = outputDirectory.getPath();

                if (!mOutputPath.equals(File.separator)) {
                    mOutputPath += File.separator;
                }

                // The archive is named after the first resolved entry: output /sdcard/out with
                // first entry photos.jpg gives /sdcard/out/photos. An empty entry array throws
                // here, and the catch below reports it.
                mOutputPath += entries[0].getNameWithoutExtension();
                String path = mOutputPath;

                mOutputPath += ".zip";

                // pick the first free "name(n).zip" if the name is taken
                int index = 1;
                // If photos.zip is taken the loop tries photos(1).zip, then photos(2).zip,
                // building each from the saved base path.
                while (new File(mOutputPath).exists()) {
                    mOutputPath = String.format("%s(%d).zip", path, index++);
                }

                File file = new File(mOutputPath);

                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                if (!file.exists()) {
                    file.createNewFile();
                }

                os = new BufferedOutputStream(new FileOutputStream(file));
                zos = new ZipOutputStream(os);
                for (ExplorerEntry entry : entries) {
                    // Each top-level entry's own parent is its base, so every name inside the
                    // archive starts with that entry's name.
                    onZip(entry.getParent(getContext()), entry, zos);
                }
                zos.close();
                os.close();
            } catch (Exception e) {
                fail(e);

            } finally {
                permissionModifier.restorePermission();
            }

            // Only a run that did not fail is scanned, so the new archive shows up in the media
            // store.
            if (!isFailed()) {
                new MediaStoreScanScanner(getContext()).addPath(mOutputPath).performScan();
            }

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            new File(mOutputPath).delete();
        }

        private void onZip(ExplorerEntry base, ExplorerEntry file, ZipOutputStream zos) {
            if (isCancelled() || isFailed()) {
                return;
            }

            try {
                // Reports the entry being visited, directories included.
                publishProgress(file);

                if (!mSrcPermission.getReadPermission(file)) {
                    fail(R.string.err_permission);
                    return;
                }

                if (file.isFile()) {

                    // entry name is the path relative to the base directory
                    String name = file.getPath().substring(base.getPath().length() + 1);
                    ZipEntry ze = new ZipEntry(name);
                    zos.putNextEntry(ze);
                    InputStream in = file.getInputStream();
                    try {
                        byte[] buf = new byte[4096];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            zos.write(buf, 0, len);
                        }
                        zos.closeEntry();
                    } finally {
                        in.close();
                    }
                } else if (file.isDirectory()) {
                    for (ExplorerEntry child : (ArrayList<ExplorerEntry>) file.getChilds(getContext())) {
                        onZip(base, child, zos);
                    }
                }
            } catch (OutOfMemoryError out) {
                // Out of memory maps to its own message, while any other error is passed to fail
                // as it is. Either one makes every later onZip call return at once.
                fail(R.string.err_out_of_memory);
            } catch (Throwable throwable) {
                fail(throwable);
            } finally {
                mSrcPermission.restorePermission();
            }
        }
    }

}
