/*
 * Application subclass that, on creation, stores itself as a process-wide static context and
 * installs the Parcelable creators for Playable and ExplorerEntry. Those creators rebuild objects
 * through MasterFactory from a protocol code and identifier strings. Static helpers expose that
 * context, a private app data directory, the cache path and a root check whose first result is
 * cached. Every helper that uses the context depends on onCreate having run first, since the field
 * is null until then.
 */
package com.mivavan.explorer.core;

import android.app.Application;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.factory.MasterFactory;
import com.mivavan.explorer.core.fs.local.root.ShellInterface;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.CacheUtils;

import java.io.File;

public class CoreApplication extends Application {
    private static Context context;
    private static boolean IS_ROOTED = false;
    private static boolean CHECK_ROOTED = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        Playable.CREATOR = new Parcelable.Creator<Playable>() {
            @Override
            public Playable createFromParcel(Parcel source) {
                // Fields are read in a fixed order: protocol code, own id, parent id, then path.
                // The parcel must have been written in that same order, or the strings end up in
                // the wrong parameters.
                ProtocolType type = ProtocolType.createProtocol(source.readInt());
                String meId = source.readString();
                String parentId = source.readString();
                String path = source.readString();
                return MasterFactory.getInstance().createPlayable(CoreApplication.this, type, meId, parentId, path);
            }

            @Override
            public Playable[] newArray(int size) {
                return new Playable[size];
            }
        };

        ExplorerEntry.CREATOR = new Parcelable.Creator<ExplorerEntry>() {
            @Override
            public ExplorerEntry createFromParcel(Parcel source) {
                ProtocolType type = ProtocolType.createProtocol(source.readInt());
                String meId = source.readString();
                String parentId = source.readString();
                // Any exception from the factory is rethrown unchecked, because createFromParcel
                // cannot declare checked exceptions.
                try {
                    return MasterFactory.getInstance().createEntry(CoreApplication.this, type, meId, parentId, null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public ExplorerEntry[] newArray(int size) {
                return new ExplorerEntry[size];
            }
        };
    }

    public static Context getAppContext() {
        return context;
    }

    public static File getAppDataDir(String dirName) {
        // Mode 0 is Context.MODE_PRIVATE, so the directory is created if absent and is private to
        // this app.
        return context.getDir(dirName, 0);
    }

    public static String getCacheDirPath() {
        return CacheUtils.getCacheDir(getAppContext()).getPath();
    }

    /**
     * Only the first call runs the su check; later calls return the cached flag.
     */
    public static boolean isRooted() {
        if (CHECK_ROOTED) {
            return IS_ROOTED;
        }

        IS_ROOTED = ShellInterface.isSuAvailable();
        CHECK_ROOTED = true;
        return IS_ROOTED;
    }

}
