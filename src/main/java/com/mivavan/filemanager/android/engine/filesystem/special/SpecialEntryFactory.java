package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.LogicEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.filemanager.android.engine.filesystem.action.CreateCloudProfileEntry;
import com.mivavan.filemanager.android.engine.filesystem.action.CreateNetworkProfileEntry;
import com.mivavan.filemanager.android.engine.filesystem.action.StartHttpShareEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;

public class SpecialEntryFactory implements AbstractFactory {
    private Context mContext;

    public SpecialEntryFactory(Context context) {
        mContext = context;
    }

    @Override
    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public ExplorerEntry create(String path) {
        if (path.endsWith(File.separator))
            path = path.substring(0, path.length() - 1);

        return path.equals("mivavan://explorer") ? ExplorerRootEntry
                .getInstance(mContext) : path.equals("mivavan://bookmarks") ? new BookmarkRootEntry(
                mContext)
                : path.equals("mivavan://networks") ? new NetworkRootDirectory(
                mContext)
                : path.equals(TemporaryDirectory.PATH) ? new TemporaryDirectory(
                mContext)
                : path.equals("mivavan://search") ? new SearchResultDirectory(
                mContext)
                : path.equals("mivavan://library") ? new LibraryRootEntry(
                mContext)
                : path.equals("mivavan://library/apk") ? new ApkRootEntry(
                mContext)
                : path.equals("mivavan://library/music") ? new MusicRootEntry(
                mContext)
                : path.equals("mivavan://library/video") ? new VideoRootEntry(
                mContext)
                : path.equals("mivavan://library/image") ? new ImageRootEntry(
                mContext)
                : path.equals("mivavan://library/ebook") ? new EbookRootEntry(
                mContext)
                : path.equals("mivavan://sdcard") ? new SDCardEntry(mContext)
                : path.equals("mivavan://setting") ? new SettingEntry(mContext)
                : path.equals("mivavan://special/CreateNetworkProfileEntry") ? new CreateNetworkProfileEntry(
                mContext)
                : path.equals("mivavan://clouds") ? new CloudRootEntry(
                mContext)
                : path.equals("mivavan://special/CreateCloudProfileEntry") ? new CreateCloudProfileEntry(
                mContext)
                : path.equals(WindowsMediaRootEntry.PATH) ? new WindowsMediaRootEntry(
                mContext)
                : path.equals("mivavan://sharer") ? new ShareFileRootEntry(
                mContext)
                : path.equals("mivavan://special/StartHttpShareEntry") ? new StartHttpShareEntry(
                mContext)
                : null;
    }

    @Override
    public boolean accept(ProtocolType type) {
        // Only MIVAVAN-scheme paths are routed to this factory.
        return type == ProtocolType.MIVAVAN;
    }

    @Override
    public ExplorerEntry isExist(String filePath) {
        // Existence means being one of the known special paths: a non-null result is a freshly
        // built entry, and null means the path is unknown.
        return create(filePath);
    }

    @Override
    public boolean canCopy(ExplorerEntry src, ExplorerEntry dest) {
        // Special entries never take part in copy operations.
        return false;
    }

    @Override
    public void requestAuthentication(Context context, String filePath) {
    }

    /**
     * With fileRootExclude set, network profiles and local roots count as ordinary locations even
     * though they are LogicEntry instances. Without it, every LogicEntry counts as special.
     */
    public static boolean isSpecial(ExplorerEntry entry, boolean fileRootExclude) {
        return fileRootExclude ? entry instanceof LogicEntry
                && !(entry instanceof NetworkProfileEntry)
                && !(entry instanceof LocalRootEntry) : entry instanceof LogicEntry;
    }

    @Override
    public boolean bindService(String path) {
        // No service has to be bound for these entries, so binding reports success at once.
        return true;
    }

    @Override
    public String getServicePackage() {
        return null;
    }

}
