/*
 * Shared behaviour for local entries: the compressed-flag test, browsing into archives, and the
 * properties sheet. loadProperties fills name, location, type-specific rows, permission and
 * modification time; for directories it reserves size and contents rows and records their list
 * positions. performExtra then walks the tree on a GetSizeTask whose reports rewrite those two
 * rows and notify the listener, and onDismiss cancels the walk. loadProperties must run before
 * performExtra, since the recorded positions are set only there.
 */
package com.mivavan.explorer.local;

import android.content.Context;
import android.text.format.Formatter;

import com.mivavan.explorer.R;
import com.mivavan.explorer.local.compressed.CompressedEntry;
import com.mivavan.explorer.local.util.LocalContentUtils;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.explorercore.util.NameValuePair;
import com.mivavan.explorercore.util.PropertiesProvider;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;

import java.io.File;

public abstract class LocalEntryImpl extends LocalEntry {
    // 8 is the "compressed" meta info flag
    public boolean isCompressed() {
        return (getExtraMetaInfo() & 8) != 0;
    }

    @Override
    public boolean canBrowse() {
        // Archives become browsable even when the base class refuses, but an entry that already
        // lies inside an archive does not gain this.
        return super.canBrowse() || (isCompressed() && !(this instanceof CompressedEntry));
    }

    @Override
    public PropertiesProvider getPropertiesProvider(Context context) {
        PropertiesProvider provider = new PropertiesProvider() {
            // Positions of the directory size and contents rows in mProperties. index counts the
            // rows added so far, so these positions are right only while every earlier add also
            // increments it.
            private int fileSizeIndex, childCountIndex;
            private GetSizeTask mTask;

            @Override
            public void loadProperties() {
                int index = 0;
                // The root path gets the literal labels Root and N/A instead of a name and a
                // parent.
                if (getPath().equals("/")) {
                    mProperties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.file_name), "Root"));
                    index++;
                    mProperties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.location), "N/A"));
                    index++;
                } else {
                    mProperties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.file_name), getName()));
                    index++;
                    mProperties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.location), getParentPath()));
                    index++;
                }

                // The link-target row does not advance index; only directories use the recorded
                // positions, and links take this branch instead.
                if (isLink()) {
                    ExplorerEntry src;

                    if ((src = getSrcLink()) != null)
                        mProperties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.link_target), src.getPath()));
                } else if (isFile()) {
                    mProperties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.extension), getExtension()));
                    index++;
                    mProperties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.size),
                            Formatter.formatFileSize(context, getSize())));

                    index++;
                    // Only APK, image and sound files get extra rows appended; other types add
                    // none.
                    switch (getType()) {
                        case APK:
                            mProperties.addAll(LocalContentUtils.getPackageInfo(context, LocalEntryImpl.this));
                            break;
                        case IMAGE:
                            mProperties.addAll(LocalContentUtils.getImageInfo(context, LocalEntryImpl.this));
                            break;
                        case SOUND:
                            mProperties.addAll(LocalContentUtils.getMusicInfo(context, LocalEntryImpl.this));
                            break;
                    }
                } else {
                    // Directory rows start as size 0 and empty contents, and update() fills them
                    // in later.
                    mProperties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.size),
                            Formatter.formatFileSize(context, 0)));
                    fileSizeIndex = index;
                    index++;

                    mProperties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.contains), ""));
                    childCountIndex = index;
                    index++;
                }

                mProperties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.permission), getPermission()));
                mProperties.add(new NameValuePair.StringNameValuePair(context.getString(R.string.last_modified_time), getLastModifiedTime()));
            }

            @Override
            public void performExtra() {
                // Only directories start a size walk; for a file the size row is already final.
                if (isDirectory()) {
                    TaskCallBack<SizeHolder, SizeHolder> callBack = new TaskCallBack<SizeHolder, SizeHolder>() {

                        public void onReport(SizeHolder report) {
                            update(report);
                            mListener.onChanged();
                        }

                        public void onSuccess(SizeHolder result) {
                            update(result);
                            mListener.onChanged();
                            System.gc();
                        }

                        public void onFail(Throwable exception) {
                            // On failure only the size row changes, to N/A; the contents row keeps
                            // whatever the last report wrote.
                            mProperties.get(fileSizeIndex).setValue("N/A");
                            mListener.onChanged();
                            System.gc();
                        }
                    };
                    mTask = new GetSizeTask(context);
                    mTask.setCallback(callBack).execute(LocalEntryImpl.this);
                }
            }

            @Override
            public void onDismiss() {
                if (mTask != null) {
                    // The walk checks isCancelled on every file it visits, so it returns soon
                    // after this.
                    mTask.cancel(true);
                    System.gc();
                }
            }

            private void update(SizeHolder result) {
                NameValuePair.StringNameValuePair fileSize = mProperties.get(fileSizeIndex);
                fileSize.setValue(Formatter.formatFileSize(context, result.size));

                NameValuePair.StringNameValuePair contains = mProperties.get(childCountIndex);
                // For example, 3 directories and 12 files gives "3 directories, 12 files".
                contains.setValue(result.dirCount + " directories, " + result.fileCount + " files");
            }

        };

        return provider;
    }

    /**
     * Counts files, directories and total bytes under one entry, publishing the running totals as
     * each directory is finished.
     */
    private static class GetSizeTask extends BaseTask<ExplorerEntry, SizeHolder, SizeHolder> {

        SizeHolder mSize = new SizeHolder();

        public GetSizeTask(Context context) {
            super(context);
        }

        @Override
        protected SizeHolder doInBackground(ExplorerEntry... params) {
            try {
                // Walks a plain File built from the path, reading the filesystem directly rather
                // than going through the entry's getChilds.
                File file = new File(params[0].getPath());
                progress(file);
            } catch (Exception e) {
                fail(e);
            }
            // The starting directory counted itself, so a folder with two subfolders reports 2,
            // not 3.
            mSize.dirCount --; //root

            return mSize;
        }

        /**
         * Depth-first: a directory is counted after its children, then a report is published and
         * MiscUtils.trySleep(25) is called, which spaces out the reports. An unreadable directory
         * is still counted, but its contents are not.
         */
        void progress(File file) {
            if (isCancelled())
                return;

            if (file.isDirectory()) {
                if (file.canRead() && file.listFiles() != null) {
                    for (File child : file.listFiles()) {
                        progress(child);
                    }
                }

                mSize.dirCount++;
                publishProgress(mSize);
                MiscUtils.trySleep(25);

            } else {
                mSize.fileCount++;
                mSize.size += file.length();
            }
        }
    }

    /**
     * Mutable totals shared by the progress reports and the final result.
     */
    private static class SizeHolder {
        int fileCount = 0;
        int dirCount = 0;
        long size = 0;
    }
}
