/*
 * Static helpers for a file-explorer app. They resolve standard storage locations through
 * MasterFactory, open entries (remote ones through ExcuteTask or a streaming intent), compose
 * shortcut and drag-shadow bitmaps, and walk ancestors to build breadcrumb paths or entry lists
 * headed by virtual roots. They also check copy and move conflicts, look up MIME types and
 * extensions, and read memory and storage statistics. getParentAsync and getParentsAsync move
 * parent lookups onto a BaseTask.SimpleTask and report through its callback; the latter wraps the
 * synchronous getParents. Many helpers print caught exceptions and return null, false or
 * zero-filled arrays instead of throwing, and the nested AbsFileFilter subclasses accept or reject
 * entries by type and protocol.
 */
package com.mivavan.filemanager.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.mivavan.explorer.local.FileEntry;
import com.mivavan.explorer.local.compressed.CompressedEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.action.ActionEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.explorercore.util.asynctask.BaseTask;
import com.mivavan.explorercore.util.asynctask.TaskCallBack;
import com.mivavan.explorercore.util.filter.AbsFileFilter;
import com.mivavan.filemanager.R;
import com.mivavan.filemanager.android.engine.ExplorerPreference;
import com.mivavan.filemanager.android.engine.filesystem.special.CloudRootEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.ExplorerRootEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.LocalRootEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.NetworkProfileEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.NetworkRootDirectory;
import com.mivavan.filemanager.android.engine.filesystem.special.SDCardEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.SpecialDirectoryEntry;
import com.mivavan.filemanager.android.engine.filesystem.special.WindowsMediaRootEntry;
import com.mivavan.remote.cloud.CloudEntry;
import com.mivavan.remote.model.RemoteEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

public class FileUtils
{
    /**
     * Shared MIME lookup table used by getMIMEStr.
     */
    private static MimeTypeMap MIME = MimeTypeMap.getSingleton();
    /**
     * Read once when the class loads; isOnSDCard compares path strings against it with a plain
     * prefix test, not by path segments.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static boolean isSDCardMounted()
    {
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount
        // (MEDIA_MOUNTED_READ_ONLY) yields false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isOnSDCard(ExplorerEntry file)
    {
        return file.getPath().startsWith(SDCARD);
    }

    /**
     * Returns null when the factory throws, so callers must handle a missing entry.
     */
    public static ExplorerEntry getSDCardEntry()
    {
        ExplorerEntry result = null;
        try
        {
            result = MasterFactory.getInstance().create(Environment.getExternalStorageDirectory().getPath());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    public static ExplorerEntry getDownloadEntry()
    {
        // The configured download directory is created with any missing parents before it is
        // wrapped, so the factory is handed an existing directory path whenever mkdirs succeeds.
        final File downDir = new File(ExplorerPreference.getInstance().getDownloadDirPath());
        if (!downDir.exists() || !downDir.isDirectory())
        {
            downDir.mkdirs();
        }
        ExplorerEntry result = null;
        try
        {
            result = MasterFactory.getInstance().create(downDir.getPath());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Entry for the filesystem root "/", or null if the factory fails.
     */
    public static ExplorerEntry getRootEntry()
    {
        ExplorerEntry result = null;
        try
        {
            result = MasterFactory.getInstance().create("/");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates the directory and its parents when absent; a failure is only printed, never reported
     * to the caller.
     */
    public static void createDirectory(String path)
    {
        try
        {
            final File dirEntry = new File(path);
            if (!dirEntry.exists() || !dirEntry.isDirectory())
            {
                dirEntry.mkdirs();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static boolean isCompressed(ExplorerEntry file)
    {
        // Only a LocalEntry can report itself compressed; every other entry type yields false.
        return file instanceof LocalEntry && ((LocalEntry) file).isCompressed();
    }

    public static boolean searchable(ExplorerEntry file)
    {
        // Search is offered only for directories that are neither remote nor compressed archives.
        if (!file.isDirectory() || file instanceof RemoteEntry || FileUtils.isCompressed(file)) return false;

        return true;
    }

    /**
     * Opens a remote entry according to its protocol: SMB, FTP, FTPS, SFTP and HTTP go through
     * ExcuteTask with the given view type, UPNP is handed to an external viewer through its
     * streaming URL, and any other protocol does nothing.
     */
    public static void lazyExcute(RemoteEntry file, Context context, RemoteEntry.REMOTEVIEWTYPE viewType)
    {
        try
        {
            switch (file.getProtocolType())
            {
                case SMB:
                case FTP:
                case FTPS:
                case SFTP:
                case HTTP:
                    ExcuteTask excutor = new ExcuteTask(context);
                    excutor.run(file, viewType);
                    break;
                case UPNP:
                    String url = file.getStreamingUrl();
                    String mime = null;
                    // The MIME type is guessed from the streaming URL itself.
                    mime = MiscUtils.getMimeType(url);
                    // No viewer is launched when the streaming URL is null or empty;
                    // TextUtils.isEmpty treats both cases alike.
                    if (!TextUtils.isEmpty(file.getStreamingUrl()))
                    {
                        Intent video = new Intent(Intent.ACTION_VIEW);
                        video.setDataAndType(Uri.parse(url), mime);
                        // Needed because starting an activity from a non-Activity context requires
                        // a new task.
                        video.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(video);
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Remote entries always open with the DEFAULT view type; other entries use the given MIME
     * type, or their own default handling when mimeType is null.
     */
    public static void lazyExcute(ExplorerEntry file, Context context, String mimeType)
    {
        try
        {
            if (file instanceof RemoteEntry)
            {
                lazyExcute((RemoteEntry) file, context, RemoteEntry.REMOTEVIEWTYPE.DEFAULT);
            }
            else
            {
                if (mimeType != null) file.excute(context, mimeType);
                else
                    file.excute(context);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Picks the entry's icon, replacing it with the network or cloud folder icon for remote or
     * cloud directories. It then draws the shortcut overlay on top and scales the result to
     * thumb_size. If the icon fails to decode it returns null; if only the overlay fails, it
     * returns the bare, unscaled icon.
     */
    public static Bitmap buildShortcutIcon(Context context, ExplorerEntry file)
    {
        int resId = file.getIconResId();
        if (file.isDirectory())
        {
            if (file instanceof RemoteEntry)
            {
                resId = R.drawable.mimetype_dir_network;
            }
            else if (file instanceof CloudEntry)
            {
                resId = R.drawable.mimetype_dir_cloud;
            }
        }
        Bitmap result = null;
        Bitmap fileIcon = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap shortcuticon = BitmapFactory.decodeResource(context.getResources(), R.drawable.shortcut);
        if (fileIcon == null)
        {
            result = null;
        }
        else if (shortcuticon != null)
        {
            // The composite takes the file icon's size, so any part of a larger overlay drawn at
            // the origin is clipped.
            result = Bitmap.createBitmap(fileIcon.getWidth(), fileIcon.getHeight(), Bitmap.Config.ARGB_4444);

            // draw the file icon and the shortcut overlay onto the mutable result bitmap
            Canvas tempCanvas = new Canvas(result);

            tempCanvas.drawBitmap(fileIcon, 0, 0, null);
            tempCanvas.drawBitmap(shortcuticon, 0, 0, null);

            // Both decoded sources are recycled once drawn; fileIcon is then pointed at the
            // composite so the composite is what gets resized.
            fileIcon.recycle();
            fileIcon = result;
            shortcuticon.recycle();
            shortcuticon = null;

            int size = (int) context.getResources().getDimension(R.dimen.thumb_size);
            result = BitmapUtils.resizeBitmap(fileIcon, size, size);
        }
        else
        {
            result = fileIcon;
        }
        return result;
    }

    /**
     * Draws the entry's icon, scaled to shorcut_size, onto a transparent bitmap padded by blur
     * pixels on every side. For example, size 48 gives a 64x64 bitmap with the icon at (8, 8).
     */
    public static Bitmap buildDragShadow(ExplorerEntry baseData, Context context)
    {
        int blur = 8;
        int size = (int) context.getResources().getDimension(R.dimen.shorcut_size);
        Bitmap result = Bitmap.createBitmap(size + blur * 2, size + blur * 2, Bitmap.Config.ARGB_4444);
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), baseData.getIconResId());
        Bitmap icon = Bitmap.createScaledBitmap(source, size, size, true);

        Canvas tempCanvas = new Canvas(result);
        tempCanvas.drawBitmap(icon, blur, blur, null);

        return result;
    }

    /**
     * Resolves one level up in the background. A null entry maps to the explorer root, and the
     * explorer root itself has no parent (null). When getParent returns null and a context exists,
     * the entry falls back to the virtual root for its protocol: network, cloud, media or
     * explorer.
     */
    public static void getParentAsync(final Context context, ExplorerEntry file, TaskCallBack.SimpleTaskCallback<ExplorerEntry> callback)
    {
        BaseTask.SimpleTask<ExplorerEntry, ExplorerEntry> task = new BaseTask.SimpleTask<ExplorerEntry, ExplorerEntry>()
        {
            @Override
            protected ExplorerEntry doInBackground(ExplorerEntry... params)
            {
                ExplorerEntry result = null;
                try
                {
                    ExplorerEntry file = params[0];
                    if (file == null)
                    {
                        result = ExplorerRootEntry.getInstance(context);
                    }
                    else if (file instanceof ExplorerRootEntry)
                    {
                        return null;
                    }
                    else
                    {
                        result = file.getParent();
                        // Without a context no virtual root can be built, so the result stays
                        // null.
                        if (context != null && result == null)
                        {
                            switch (file.getProtocolType())
                            {
                                case SMB:
                                case FTP:
                                case FTPS:
                                case SFTP:
                                    result = new NetworkRootDirectory(context);
                                    break;
                                case DROPBOX:
                                case BOX:
                                    result = new CloudRootEntry(context);
                                    break;
                                case UPNP:
                                    result = new WindowsMediaRootEntry(context);
                                    break;
                                default:
                                    result = ExplorerRootEntry.getInstance(context);
                                    break;
                            }
                        }
                    }
                }
                catch (IOException e)
                {
                    // IOException is passed to the task's failure path and the result becomes
                    // null.
                    fail(e);
                    result = null;
                }
                return result;
            }
        };
        // The callback is attached before execute so it is in place when the task reports.
        task.setCallback(callback).execute(file);
    }

    /**
     * Runs getParents off the calling thread; an IOException goes to fail and the callback
     * receives null.
     */
    public static void getParentsAsync(final Context context, ExplorerEntry file, TaskCallBack.SimpleTaskCallback<ArrayList<ExplorerEntry>> callback)
    {
        BaseTask.SimpleTask<ExplorerEntry, ArrayList<ExplorerEntry>> task = new BaseTask.SimpleTask<ExplorerEntry, ArrayList<ExplorerEntry>>()
        {
            @Override
            protected ArrayList<ExplorerEntry> doInBackground(ExplorerEntry... params)
            {
                ArrayList<ExplorerEntry> result = null;
                try
                {
                    ExplorerEntry file = params[0];
                    result = FileUtils.getParents(context, file);
                }
                catch (IOException e)
                {
                    fail(e);
                    result = null;
                }
                return result;
            }
        };
        task.setCallback(callback).execute(file);
    }

    /**
     * Collects the entry's path and then each ancestor path, up to the point where no parent
     * remains. Local paths use File.getParent, so "/sdcard/a" gives "/sdcard/a", "/sdcard", "/".
     * Other paths use MiscUtils.getParentPath, and an exception there ends the walk.
     */
    public static ArrayList<String> getParentStr(ExplorerEntry file)
    {
        final ArrayList<String> ops = new ArrayList<String>();

        String tempPath = file.getPath();

        if (file instanceof LocalEntry)
        {
            while (tempPath != null)
            {
                ops.add(tempPath);
                tempPath = new File(tempPath).getParent();
            }
        }
        else
        {
            while (tempPath != null)
            {
                ops.add(tempPath);
                try
                {
                    tempPath = MiscUtils.getParentPath(tempPath);
                }
                catch (Exception e)
                {
                    tempPath = null;
                }
            }
        }

        // For the explorer root the list keeps its leaf-first order; for all other entries
        // virtual-root URIs are appended and the list is reversed so it reads from the top down.
        if (!(file instanceof ExplorerRootEntry))
        {

            if (file instanceof RemoteEntry)
            {
                switch (file.getProtocolType())
                {
                    case SMB:
                    case FTP:
                    case FTPS:
                    case SFTP:
                        // Only SMB, FTP, FTPS, SFTP and UPNP remote entries get an extra virtual
                        // parent; other protocols go straight to the explorer root.
                        ops.add("mivavan://networks");
                        break;
                    case UPNP:
                        ops.add("mivavan://windowsmedia");

                        break;
                }
            }
            else if (file instanceof CloudEntry)
            {
                ops.add("mivavan://clouds");
            }
            // Appended last so that, after the reversal, the explorer root comes first.
            ops.add("mivavan://explorer");

            Collections.reverse(ops);

        }
        return ops;
    }

    /**
     * Takes the entry's own ancestor list and inserts virtual roots at index 0 in place. The
     * protocol root goes in first and the explorer root is then inserted before it, so the head
     * reads explorer root, then network, media or cloud root, then the entry's own ancestors.
     */
    public static ArrayList<ExplorerEntry> getParents(final Context context, ExplorerEntry file) throws IOException
    {
        final ArrayList<ExplorerEntry> ops = file.getParents();

        if (!(file instanceof ExplorerRootEntry))
        {

            if (file instanceof RemoteEntry)
            {
                switch (file.getProtocolType())
                {
                    case SMB:
                    case FTP:
                    case FTPS:
                    case SFTP:
                        ops.add(0, new NetworkRootDirectory(context));
                        break;
                    case UPNP:
                        ops.add(0, new WindowsMediaRootEntry(context));
                        break;
                }
            }
            else if (file instanceof CloudEntry)
            {
                ops.add(0, new CloudRootEntry(context));
            }

            ops.add(0, ExplorerRootEntry.getInstance(context));

        }
        return ops;
    }

    /**
     * True if any source name already exists in the destination. A source whose check throws is
     * skipped and counts as no conflict.
     */
    public static boolean isCopyExisted(ExplorerEntry desDir, ExplorerEntry... srcFiles)
    {
        for (ExplorerEntry file : srcFiles)
        {
            try
            {
                if (isCopyExisted(desDir, file)) return true;
            }
            catch (Exception e)
            {
            }
        }
        return false;
    }

    public static boolean isCopyExisted(ExplorerEntry desDir, ExplorerEntry srcFile) throws IOException
    {
        // The candidate target is the destination path, the platform separator and the source's
        // name; the factory call plus isPhysicallyExist decide whether it exists.
        ExplorerEntry desFile = MasterFactory.getInstance().create(desDir.getPath() + File.separator + srcFile.getName());
        return desFile != null && desFile.isPhysicallyExist();
    }

    /**
     * True when the destination equals any source's parent, using ExplorerEntry.equals.
     */
    public static boolean isSameDirectory(ExplorerEntry desFile, ExplorerEntry... srcFiles) throws IOException
    {
        for (ExplorerEntry file : srcFiles)
        {
            if (desFile.equals(file.getParent())) return true;
        }
        return false;
    }

    /**
     * True when the destination lies inside, or is, any of the sources.
     */
    public static boolean isChild(ExplorerEntry desFile, ExplorerEntry... srcFiles) throws IOException
    {

        for (ExplorerEntry file : srcFiles)
        {
            if (IsChild(desFile, file)) return true;
        }
        return false;
    }

    /**
     * Walks from desFile upward, starting with desFile itself, until getParent returns null. For
     * example, desFile "/a/b" with srcFile "/a" matches at the first parent and returns true.
     */
    public static boolean IsChild(ExplorerEntry desFile, ExplorerEntry srcFile) throws IOException
    {
        ExplorerEntry tempFile = desFile;
        while (tempFile != null)
        {
            if (tempFile.equals(srcFile)) return true;
            tempFile = tempFile.getParent();
        }
        return false;
    }

    /**
     * Uses the single fixed name "temp" in the cache directory, deleting any earlier file first,
     * so each call returns the same path freshly emptied; returns null if creation fails.
     */
    public static File createEmptyCacheFile()
    {
        final File temp = new File(ExplorerPreference.getInstance().getCacheDir(), "temp");
        if (temp.exists()) temp.delete();
        try
        {
            temp.createNewFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        return temp;
    }

    /**
     * Ensures the configured cache directory exists, creating parents when needed, and wraps it as
     * a local FileEntry.
     */
    public static ExplorerEntry getCacheDirectory(Context context) throws IOException
    {
        final File cacheDir = new File(ExplorerPreference.getInstance().getCacheDir());
        if (!cacheDir.exists() || !cacheDir.isDirectory())
        {
            cacheDir.mkdirs();
        }
        return new FileEntry(cacheDir);
    }

    public static String getMIMEStr(String path)
    {
        String result = MIME.getMimeTypeFromExtension(getExtension(path));
        if (TextUtils.isEmpty(result)) result = "*/*";

        return result;

    }

    /**
     * Returns the text after the last dot, searched across the whole string: "a.tar.gz" gives
     * "gz". With no dot, or a dot only at index 0 as in ".nomedia", it returns "".
     */
    public static String getExtension(String path)
    {
        String result = "";
        int indexExtent = path.lastIndexOf(".");
        if (indexExtent != -1)
        {
            if (indexExtent == 0) result = "";
            else
                result = path.substring(indexExtent + 1);
        }
        return result;
    }

    /**
     * Returns total, available and used RAM in bytes. Total comes from the second
     * whitespace-separated field of the first /proc/meminfo line, in kB: "MemTotal: 2048000 kB"
     * becomes 2048000 * 1024. Available comes from ActivityManager, and used is their difference.
     * An IOException leaves all three at 0.
     */
    public static long[] getMemoryStat(Context context)
    {
        final long[] result = new long[3];
        try
        {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")), 1000);

            String MemLine = reader.readLine();
            reader.close();
            result[0] = Long.parseLong(MemLine.split("\\s+")[1]) * 1024;

            final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            result[1] = mi.availMem;

            result[2] = result[0] - result[1];
        }
        catch (IOException e)
        {
        }
        return result;

    }

    /**
     * Total, available and used bytes for the internal data partition.
     */
    public static long[] getSystemSpaceStat()
    {
        return getUsageStat(Environment.getDataDirectory().getPath());
    }

    /**
     * Total, available and used bytes for external storage.
     */
    public static long[] getSDCardStat()
    {
        return getUsageStat(Environment.getExternalStorageDirectory().getPath());
    }

    /**
     * Each count is widened to long before multiplying, so large volumes do not overflow int. For
     * example, 4096-byte blocks with 1000 available give 4,096,000 bytes available.
     */
    public static long[] getUsageStat(String path)
    {
        final long[] result = new long[3];

        StatFs stat = new StatFs(path);
        result[0] = (long) stat.getBlockSize() * (long) stat.getBlockCount();
        result[1] = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        result[2] = result[0] - result[1];
        return result;

    }

    /**
     * Accepts every entry except those inside compressed archives.
     */
    public static class FilterToTemp extends AbsFileFilter
    {
        @Override
        public boolean isValid(ExplorerEntry file)
        {
            return !(file instanceof CompressedEntry);
        }
    }

    /**
     * FILE entries pass unless they are inside an archive, and among MIVAVAN entries only the
     * SD-card and local-root entries pass; every other protocol is rejected.
     */
    public static class FilterOnlyLocal extends AbsFileFilter
    {
        public boolean isValid(ExplorerEntry file)
        {
            final ProtocolType type = file.getProtocolType();
            switch (type)
            {
                case FILE:
                    return !(file instanceof CompressedEntry);
                case MIVAVAN:
                    return (file instanceof SDCardEntry || file instanceof LocalRootEntry);
                default:
                    return false;
            }
        }
    }

    /**
     * MIVAVAN special entries pass unless they are network, cloud or media roots or network
     * profiles. Entries of other protocols pass unless they are cloud or remote.
     */
    public static class FilterOnDeviceOnly extends AbsFileFilter
    {
        public boolean isValid(ExplorerEntry file)
        {
            final ProtocolType type = file.getProtocolType();
            switch (type)
            {
                case MIVAVAN:
                    return !(file instanceof NetworkRootDirectory) && !(file instanceof CloudRootEntry) && !(file instanceof WindowsMediaRootEntry) && !(file instanceof NetworkProfileEntry);
                default:
                    return !(file instanceof CloudEntry || file instanceof RemoteEntry);
            }
        }
    }

    /**
     * Rejects archive contents, action entries and special directories, leaving entries that can
     * be modified.
     */
    public static class FilterToModify extends AbsFileFilter
    {
        @Override
        public boolean isValid(ExplorerEntry file)
        {
            return !(file instanceof CompressedEntry) && !(file instanceof ActionEntry) && !(file instanceof SpecialDirectoryEntry);
        }
    }

    /**
     * Only entries that report themselves stable can be bookmarked.
     */
    public static class FilterToBookmark extends AbsFileFilter
    {
        public boolean isValid(ExplorerEntry file)
        {
            return file.isStable();
        }
    }
}
