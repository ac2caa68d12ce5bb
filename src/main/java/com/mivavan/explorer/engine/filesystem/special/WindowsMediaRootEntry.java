/*
 * Lists media shared over UPnP under a fixed virtual path by building a UPnP root entry through
 * MasterFactory and returning that entry's children. The created entry and the last error message
 * are kept in fields, so a later listing reuses the entry instead of creating it again. An error
 * recorded by the factory callback is turned into an IOException, and a failure while reading
 * children turns into an empty list.
 */
package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.util.ArrayList;

public class WindowsMediaRootEntry extends SpecialDirectoryEntry {

    public static final String PATH = "mivavan://windowsmedia";
    /**
     * Message from the most recent failed creation; cleared on success and checked after every
     * creation attempt.
     */
    protected String mError = null;
    /**
     * The created UPnP root entry, reused by later listings; it stays null until onSuccess runs.
     */
    protected ExplorerEntry mEntry = null;

    public WindowsMediaRootEntry(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.win_shared_media);
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        ArrayList<ExplorerEntry> listChilds = new ArrayList<ExplorerEntry>();
        // Creation is attempted only while no entry is stored, so one success is kept for the life
        // of this object.
        if (mEntry == null) {
            MasterFactory.getInstance().create(ProtocolType.UPNP.getScheme(), new MasterFactory.OnEntryCreatedListener() {

                @Override
                public void onSuccess(ExplorerEntry entry) {
                    mError = null;
                    mEntry = entry;
                }

                @Override
                public void onFail(Throwable t) {
                    t.printStackTrace();
                    mError = t.getMessage();
                    mEntry = null;
                }
            });
        }
        // Checked after the create call, so an error already recorded by onFail stops the listing
        // with that message as an IOException.
        if (mError != null) {
            throw new IOException(mError);
        }

        if (mEntry != null) {
            try {
                listChilds = mEntry.getChilds();
            } catch (Exception e) {
                e.printStackTrace();
                listChilds = new ArrayList<ExplorerEntry>();
            }
        }

        // Covers a remote getChilds that returns null, so callers always receive a list.
        if (listChilds == null) {
            listChilds = new ArrayList<ExplorerEntry>();
        }
        return listChilds;
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_windows_media;
    }

    @Override
    public boolean shouldShowLoading() {
        // Listing may involve network discovery, so the UI is told to show a loading state.
        return true;
    }

}
