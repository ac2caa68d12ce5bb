/*
 * Exposes a virtual directory at a fixed path whose listing holds a single entry, an HTTP file
 * sharer. That listing is rebuilt on every call, and the directory's name and icon come from app
 * resources.
 */
package com.mivavan.explorer.engine.filesystem.special;

import android.content.Context;

import com.mivavan.explorer.R;
import com.mivavan.explorer.engine.filesystem.action.FileSharerEntry;
import com.mivavan.explorercore.fs.ExplorerEntry;

import java.io.IOException;
import java.util.ArrayList;

public class ShareFileRootEntry extends SpecialDirectoryEntry {

    public static final String PATH = "mivavan://sharer";

    public ShareFileRootEntry(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return getContext().getString(R.string.share_file);
    }

    @Override
    public String getPath() {
        return PATH;
    }

    @Override
    public ArrayList<ExplorerEntry> getChilds() throws IOException {
        // A new list with a new sharer entry is returned on every call; no state is kept between
        // listings.
        ArrayList<ExplorerEntry> retVal = new ArrayList<ExplorerEntry>();
        retVal.add(new FileSharerEntry.HttpFileSharerEntry(getContext()));
        return retVal;
    }

    @Override
    public int getIconResId() {
        return R.drawable.mimetype_dir_share;
    }
}
