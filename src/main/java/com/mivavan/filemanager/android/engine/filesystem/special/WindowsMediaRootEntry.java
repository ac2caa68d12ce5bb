/*
 * Virtual directory that shows the children of a UPnP entry created through the master factory. On
 * the first listing, and again whenever no entry has been obtained, it asks the factory for a UPnP
 * root entry and receives the result or the failure through a listener that sets the shared
 * fields. A failure message is turned into an IOException, and otherwise the UPnP entry's children
 * are returned.
 */
package com.mivavan.filemanager.android.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.filemanager.R;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.util.ArrayList;

public class WindowsMediaRootEntry
        extends SpecialDirectoryEntry {

    public static final String PATH = "mivavan://windowsmedia";
    /**
     * Set by the failure callback; when it is non-null, the next listing throws.
     */
    protected String mError = null;
    /**
     * Set by the success callback and reused by later listings, so creation is requested only
     * while this is null.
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
        // The fields are read as soon as create returns. Children appear on this call only if the
        // listener has run by then; otherwise the list comes back empty and a later call requests
        // the entry again.
        if (this.mEntry == null) {
            // A stale error is cleared before each new attempt, so an earlier failure does not
            // block a retry that succeeds.
            mError = null;
            MasterFactory.getInstance().create(ProtocolType.UPNP.getScheme(), new MasterFactory.OnEntryCreatedListener() {
                @Override
                public void onSuccess(ExplorerEntry result) {
                    mEntry = result;
                }

                @Override
                public void onFail(Throwable t) {
                    t.printStackTrace();
                    mError = t.getMessage();
                    mEntry = null;
                }
            });
        }
        if (mError != null) {
            throw new IOException(mError);
        } else if (mEntry != null) {
            try {
                // Any failure while listing the UPnP entry, checked or not, is rethrown as an
                // IOException that keeps the cause.
                listChilds = mEntry.getChilds();
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e.getMessage(), e);
            }
        }
        // A null list from the UPnP entry becomes an empty one, so callers never get null.
        if (listChilds == null) listChilds = new ArrayList<ExplorerEntry>();
        return listChilds;
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_windows_media;
    }

    @Override
    public boolean shouldShowLoading() {
        // Listing may wait on the network, so the UI is asked to show a loading state.
        return true;
    }
}
