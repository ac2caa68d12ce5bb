/*
 * Supplies the behaviour shared by local entries: action menus, child listing, property sheets,
 * thumbnails and the intents used to open or share a file, with subclasses providing the
 * underlying File and its attributes. Child listing picks among an archive decompressor, plain
 * java.io listing and parsing the text returned by FileSysModifier.listFile. The property sheet
 * records where the directory size rows sit and fills them from a background GetSizeTask that
 * walks the tree and reports running totals; the task is cancelled when the sheet is dismissed.
 */
package com.mivavan.explorer.core.fs.local;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.Formatter;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.CoreApplication;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.exception.ExplorerException;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.PhysicalEntry;
import com.mivavan.explorer.core.fs.local.decompresser.DecompressorFactory;
import com.mivavan.explorer.core.fs.local.decompresser.IDecompressor;
import com.mivavan.explorer.core.fs.local.root.FileSysModifier;
import com.mivavan.explorer.core.fs.local.utils.LocalContentUtils;
import com.mivavan.explorer.core.util.BitmapUtils;
import com.mivavan.explorer.core.util.LineParser;
import com.mivavan.explorer.core.util.MiscUtils;
import com.mivavan.explorer.core.util.NameValuePair.StringNameValuePair;
import com.mivavan.explorer.core.util.PathHelper;
import com.mivavan.explorer.core.util.PropertiesProvider;
import com.mivavan.explorer.core.util.ThumbnailUtils;
import com.mivavan.explorer.core.util.asynctask.BaseTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class LocalEntry extends PhysicalEntry {
    /**
     * Archives recognised by DecompressorFactory can be browsed as if they were folders.
     */
    @Override
    public boolean canBrowse(Context context) {
        return super.canBrowse(context) || isCompressed();
    }

    @Override
    public ArrayList getActions(Context context) {
        // Order matters, because later steps insert at index 0 and the last action inserted ends
        // up first.
        ArrayList actions = new ArrayList();
        if (isDirectory()) {
            actions.add(ACTION.DELETE);
            actions.add(ACTION.CREATE_DIRECTORY);
            actions.add(ACTION.ADD_BOOKMARK);
            actions.add(ACTION.ADD_TO_TEMP);
            actions.add(ACTION.SET_STARTUP);
            actions.add(ACTION.RENAME);
            actions.add(ACTION.CREATE_SHORTCUT);
            actions.add(ACTION.PROPERTIES);
            String currentDir = getPath();
            // The filesystem root cannot be renamed, so RENAME is dropped for it.
            if (currentDir.equals(File.separator)) {
                actions.remove(ACTION.RENAME);
                actions.remove(ACTION.CHANGE_MODE);
            }
        } else if (isLink()) {
            actions.add(ACTION.PROPERTIES);
        } else {
            actions.add(ACTION.OPEN_WITH);
            actions.add(ACTION.DELETE);
            actions.add(ACTION.VIEW_AS);
            actions.add(ACTION.SEND);
            actions.add(ACTION.RENAME);
            actions.add(ACTION.ADD_BOOKMARK);
            actions.add(ACTION.ADD_TO_TEMP);
            actions.add(ACTION.CREATE_SHORTCUT);
            actions.add(ACTION.PROPERTIES);
            actions.add(ACTION.CHECKSUM);

            // Images and sounds return here with their extra actions, so the archive actions below
            // are never added for them; APK falls through to the archive check, leaving BROWSE
            // first unless extract actions are inserted ahead of it.
            switch (getType()) {
                case IMAGE:
                    actions.add(0, ACTION.VIEW_FULLSCREEN);
                    actions.add(0, ACTION.SET_WALLPAPER);
                    return actions;
                case SOUND:
                    actions.add(0, ACTION.ADD_TO_PLAYLIST);
                    return actions;
                case APK:
                    actions.add(0, ACTION.BROWSE);
                default:
            }

            // Inserted in reverse so the final order starts EXTRACT_TO, EXTRACT_HERE,
            // EXTRACT_AND_CREATE_FOLDER.
            if (isCompressed()) {
                actions.add(0, ACTION.EXTRACT_AND_CREATE_FOLDER.setDirect());
                actions.add(0, ACTION.EXTRACT_HERE.setDirect());
                actions.add(0, ACTION.EXTRACT_TO);
            }
        }
        return actions;
    }

    @Override
    public ArrayList getChilds(Context context) throws IOException {
        // An unreadable entry can still be listed on rooted devices, where it reaches the native
        // listing; otherwise ExplorerException(7) is thrown.
        if (!canRead() && !CoreApplication.isRooted())
            throw new ExplorerException(7);
        ArrayList entries;
        // Archives are checked first, so a readable archive on external storage is listed by its
        // decompressor rather than through java.io, and an archive with no matching decompressor
        // raises ExplorerException(8). Readable external-storage paths use java.io; everything
        // else uses the native listing.
        if (isCompressed()) {
            IDecompressor decompressor = DecompressorFactory.getDecompressor(this);
            if (decompressor != null)
                entries = decompressor.getChild(this);
            else
                throw new ExplorerException(8);
        } else if (canRead() && StorageInfo.isExternalStorage(getPath())) {
            entries = getFileChilds(context);
        } else {
            entries = getNativeChilds(context);
        }

        return entries;
    }

    public String getDisplayName() {
        return mName;
    }

    @Override
    public String getExtension() {
        return isDirectory() ? "" : PathHelper.getExtensionQuick(mName);
    }

    public abstract File getFile();

    /**
     * A null from listFiles, as for an unreadable directory or a plain file, yields an empty list.
     */
    protected ArrayList getFileChilds(Context context) {
        ArrayList entries = new ArrayList();
        File[] files = getFile().listFiles();
        if (files != null) {
            for (File file : files) {
                entries.add(new FileEntry(file));
            }
        }
        return entries;
    }

    @Override
    public String getName() {
        return mName;
    }

    protected ArrayList getNativeChilds(Context context)
            throws IOException {
        ArrayList entries = new ArrayList();
        String parentPath = getPath();
        // The listing is split into lines, each parsed by NativeFileEntry; only lines whose first
        // character is the type marker -, d or l are kept, others are skipped, and a line that
        // fails to parse is logged and dropped instead of aborting the whole listing.
        String output = FileSysModifier.listFile(parentPath);

        if (output != null) {
            LineParser.LineSplitter spliter = new LineParser.LineSplitter(
                    output);
            while (!spliter.isEnd()) {
                String line = spliter.next('\n');

                switch (line.charAt(0)) {
                    case '-':
                    case 'd':
                    case 'l':
                        try {
                            NativeFileEntry entry = new NativeFileEntry(parentPath, line);
                            if (entry != null) {
                                entries.add(entry);
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                        }
                        break;
                }
            }
        }
        return entries;
    }

    @Override
    public PropertiesProvider getPropertiesProvider(final Context context) {
        return new PropertiesProvider(this) {

            // Positions within mProperties of the directory size and child-count rows, recorded by
            // loadProperties so update can overwrite those rows later.
            int fileSizeIndex, childCountIndex;

            @Override
            public void loadProperties() {
                // index counts the rows already added: one for the root, shown with the name Root,
                // or two for name and location otherwise, so for a non-root directory the size row
                // lands at 2 and the contains row at 3.
                int index = 0;
                if (getPath().equals(File.separator)) {
                    mProperties.add(new StringNameValuePair(context.getString(R.string.file_name), "Root"));
                    ++index;
                } else {
                    mProperties.add(new StringNameValuePair(context.getString(R.string.file_name), getName()));
                    mProperties.add(new StringNameValuePair(context.getString(R.string.location), getParentPath()));
                    index = 2;
                }
                // A link shows its target only when getSrcLink resolves one.
                if (isLink()) {
                    ExplorerEntry target = getSrcLink(context);
                    if (target != null)
                        mProperties.add(new StringNameValuePair(context.getString(R.string.link_target), target.getPath()));
                }
                else if (isFile()) {
                    mProperties.add(new StringNameValuePair(context.getString(R.string.extension), getExtension()));

                    mProperties.add(new StringNameValuePair(context.getString(R.string.size), Formatter.formatFileSize(context, getSize())));

                    switch (getType()) {
                        case IMAGE:
                            mProperties.addAll(LocalContentUtils.getImageInfo(context, LocalEntry.this));
                            break;
                        case SOUND:
                            mProperties.addAll(LocalContentUtils.getMusicInfo(context, LocalEntry.this));
                            break;
                        case APK:
                            mProperties.addAll(LocalContentUtils.getPackageInfo(context, LocalEntry.this));
                            break;
                    }
                } else {
                    // Directories start with a zero size and an empty contains value, placeholders
                    // that GetSizeTask results overwrite.
                    mProperties.add(new StringNameValuePair(context.getString(R.string.size), Formatter.formatFileSize(context, 0)));
                    fileSizeIndex = index++;
                    mProperties.add(new StringNameValuePair(context.getString(R.string.contains), ""));
                    childCountIndex = index++;
                }
                mProperties.add(new StringNameValuePair(context.getString(R.string.permission), getPermission()));
                mProperties.add(new StringNameValuePair(context.getString(R.string.last_modified_time), getLastModifiedTime()));
            }

            private LocalEntry.GetSizeTask mTask;

            @Override
            public void performExtra() {
                // Only directories start the size task, and the entry itself is passed as the
                // task's single parameter.
                if (isDirectory()) {
                    mTask = new LocalEntry.GetSizeTask(context);
                    mTask.setCallback(new TaskCallBack.LazyTaskCallback<SizeHolder, SizeHolder>() {
                        @Override
                        public void onFail(Throwable throwable) {
                            // On failure only the size row changes, to N/A; the contains row keeps
                            // its last reported value.
                            mProperties.get(fileSizeIndex).setValue("N/A");
                            mListener.onChanged();
                            System.gc();
                        }

                        @Override
                        public void onSuccess(SizeHolder entryFileSizeHolder) {
                            update(entryFileSizeHolder);
                            mListener.onChanged();
                            System.gc();
                        }

                        // Intermediate reports carry running totals, so the sheet updates while
                        // the walk proceeds.
                        @Override
                        public void onReport(SizeHolder entryFileSizeHolder) {
                            update(entryFileSizeHolder);
                            mListener.onChanged();
                        }
                    });
                    mTask.executeOnExecutor(LocalEntry.this);
                }
            }

            @Override
            public void onDismiss() {
                // Cancelling lets the recursive walk stop at its next isCancelled check instead of
                // finishing the tree.
                if (mTask != null) {
                    mTask.cancel(true);
                    System.gc();
                }
            }

            // With dirCount 2 and fileCount 3 the contains row reads 2 directories, 3 files, and
            // the size row shows the byte total through Formatter.
            final void update(SizeHolder sizeHolder) {
                mProperties.get(fileSizeIndex).setValue(Formatter.formatFileSize(context, sizeHolder.size));
                mProperties.get(childCountIndex).setValue(
                        MiscUtils.getStringBuilder().append(sizeHolder.dirCount).append(" directories, ")
                                .append(sizeHolder.fileCount).append(" files").toString());
            }
        };
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.FILE;
    }

    @Override
    public ArrayList getQuickActions(Context context) {
        // EXTRACT_TO leads for archives, and ZIP is offered only for entries that are not already
        // archives.
        ArrayList actions = new ArrayList();
        if (isCompressed()) {
            actions.add(ACTION.EXTRACT_TO);
        }
        actions.add(ACTION.COPY);
        actions.add(ACTION.CUT);
        if (!isCompressed()) {
            actions.add(ACTION.ZIP);
        }
        actions.add(ACTION.DELETE);
        actions.add(ACTION.ADD_BOOKMARK);
        return actions;
    }

    @Override
    public Bitmap getThumb(Context context) {
        Bitmap thumb = null;

        FILETYPE type = getType();
        switch (type) {
            case IMAGE:
            case VIDEO:
                // Images without a media thumbnail are decoded directly within a 320 by 320 bound;
                // videos and sounds without one return null, as do types not listed here.
                thumb = ThumbnailUtils.getMediaThumb(context, this, true);
                if (thumb == null && type == FILETYPE.IMAGE) {
                    thumb = BitmapUtils.decodeFile(this, 320, 320);
                }
                break;
            case SOUND:
                thumb = ThumbnailUtils.getMediaThumb(context, this, true);
                break;
            case APK:
                thumb = ThumbnailUtils.getPackageIcon(context, this.getPath());
                break;
            case EBOOK:
                thumb = ThumbnailUtils.getEpubCover(context, this.getPath());
                break;
        }
        return thumb;
    }

    public boolean isCompressed() {
        return DecompressorFactory.canDecompressed(this);
    }

    @Override
    public boolean isStable() {
        return true;
    }

    @Override
    public boolean isThumbable() {
        FILETYPE type = getType();
        return type == FILETYPE.IMAGE || type == FILETYPE.VIDEO
                || type == FILETYPE.SOUND || type == FILETYPE.APK
                || type == FILETYPE.EBOOK;
    }

    @Override
    public void send(Context context) {
        if (isFile()) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setType("*/*");//TODO set mime
            sendIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.fromFile(getFile()));
            context.startActivity(sendIntent);
        }
    }

    @Override
    public boolean shouldShowLoading() {
        return isCompressed();
    }

    @Override
    public void excute(Context context, String mimeType) throws IOException {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri data = Uri.fromFile(getFile());
        intent.setDataAndType(data, mimeType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // For video, a subtitle file beside it with the same base name is attached, so
        // /sdcard/movie.mp4 gives /sdcard/movie.srt, passed as a one-element Uri array under the
        // subs extra.
        if (mimeType.startsWith("video/")) {
            String subs = PathHelper.removeExtension(getPath()) + ".srt";
            if (new File(subs).exists())
                intent.putExtra("subs",
                        new Uri[]{Uri.fromFile(new File(subs))});
        }
        // A failure to start the activity, such as no handler for the type, is rethrown as an
        // IOException carrying the original message.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Walks a directory tree recursively on a background thread, accumulating counts and bytes in
     * a single SizeHolder that is both published as progress and returned.
     */
    private static class GetSizeTask extends BaseTask<ExplorerEntry, SizeHolder, SizeHolder> {

        LocalEntry.SizeHolder mSize;

        public GetSizeTask(Context context) {
            super(context);
            mSize = new LocalEntry.SizeHolder();
        }

        @Override
        protected LocalEntry.SizeHolder doInBackground(ExplorerEntry... files) {
            try {
                progress(new File(files[0].getPath()));
            } catch (Exception e) {
                fail(e);
            }
            // progress counts the starting directory too, so one is removed; a folder holding two
            // subfolders and three files ends with dirCount 2 and fileCount 3. An exception is
            // passed to fail and the partial totals are still returned.
            mSize.dirCount -= 1;//Exclude the self folder
            return mSize;
        }

        /**
         * Directories are counted after their children, each followed by a progress report and a
         * 25 ms pause that throttles updates; files only add to the count and byte total.
         * Unreadable directories are counted but not entered.
         */
        void progress(File file) {
            if (!isCancelled()) {
                if (file.isDirectory()) {
                    if (file.canRead() && file.listFiles() != null) {
                        File[] children = file.listFiles();
                        for (File aChildren : children) {
                            progress(aChildren);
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
    }

    /**
     * Mutable running totals shared between the task and its callbacks; the same instance is
     * reported each time, so each report reflects all counts so far.
     */
    private static class SizeHolder {
        int fileCount = 0;
        int dirCount = 0;
        long size = 0;

    }
}
