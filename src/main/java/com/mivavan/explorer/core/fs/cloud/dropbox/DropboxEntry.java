/*
 * Models one Dropbox file or folder for the explorer, carrying both a PathHelper-built path and
 * the raw Dropbox path that every AndroidDropboxAPI call uses. Entries come from a network
 * metadata fetch by path, from metadata already returned in a folder listing, or from a synthetic
 * root that fetches nothing. Listing goes through CacheDatabase.DROPBOX, which keeps a hash per
 * folder so a listing can be served from cache. Thumbnails go through RemoteCacheManager, keyed by
 * uid, path and version. Rename, delete, folder creation and share act on the remote account and
 * leave this object's fields as they were.
 */
package com.mivavan.explorer.core.fs.cloud.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.mivavan.explorer.R;
import com.mivavan.explorer.core.ACTION;
import com.mivavan.explorer.core.FILETYPE;
import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.cache.CacheDatabase;
import com.mivavan.explorer.core.cache.RemoteCacheManager;
import com.mivavan.explorer.core.fs.ExplorerEntry;
import com.mivavan.explorer.core.fs.remote.CloudEntry;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.util.CacheUtils;
import com.mivavan.explorer.core.util.NameValuePair.StringNameValuePair;
import com.mivavan.explorer.core.util.PathHelper;
import com.mivavan.explorer.core.util.PropertiesProvider;
import com.mivavan.explorer.core.util.asynctask.BaseTask.SimpleTask;
import com.mivavan.explorer.core.util.asynctask.TaskCallBack.SimpleTaskCallback;
import com.dropbox.client2.a.a_2;
import com.dropbox.client2.a.j;
import com.dropbox.client2.c_2;
import com.dropbox.client2.g;
import com.dropbox.client2.h;
import com.dropbox.client2.m;
import com.dropbox.client2.n;
import com.dropbox.client2.r;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

class DropboxEntry extends CloudEntry {

    final AndroidDropboxAPI mAPI;
    /**
     * Raw path passed to every API call, unlike mPath, which is built through PathHelper.
     */
    String mDropboxPath;
    boolean mThumbExists = false;
    /**
     * Part of the thumbnail cache key, so a changed version misses thumbnails cached for the old
     * one.
     */
    String mVersion;

    /**
     * Used only by createRoot, which fills every field itself without an API call.
     */
    private DropboxEntry(AndroidDropboxAPI api) {
        mAPI = api;
    }

    /**
     * Fetches metadata over the network, so it blocks. Every failure comes out as IOException, and
     * failures of type j get an "Authentication failed" prefix.
     */
    DropboxEntry(AndroidDropboxAPI api, String path) throws IOException {
        try {
            PathHelper helper = PathHelper.getInstance(path, false);

            mAPI = api;
            // The fourth argument is false here; getChilds passes true and then reads metadata.o
            // as the child list.
            h metadata = api.metadata(helper.getPath(), 0, null, false, null);

            parseFile(helper, metadata);
        } catch (j authException) {
            throw new IOException("Authentication failed: " + authException.getMessage());
        } catch (a_2 dce) {
            throw new IOException(dce.getMessage());
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Builds from metadata already in hand with no network call. fullPath only seeds the
     * PathHelper, and getChilds and createNewDirectory pass the containing folder's path.
     */
    DropboxEntry(String fullPath, h metadata, AndroidDropboxAPI api) {
        mAPI = api;
        PathHelper helper = PathHelper.getInstance(fullPath, false);
        parseFile(helper, metadata);
    }

    /**
     * DropboxFactory uses this when the raw path is empty or "/". It gives a directory named
     * Dropbox with no parent and an empty version, without fetching anything.
     */
    static DropboxEntry createRoot(AndroidDropboxAPI api, String path) {
        DropboxEntry root = new DropboxEntry(api);
        PathHelper helper = PathHelper.getInstance(path, false);
        root.mName = "Dropbox";
        root.mPath = path;
        root.mDropboxPath = helper.getPath();
        root.mBasicType = FILETYPE.DIRECTORY;
        root.mFileType = FILETYPE.DIRECTORY;
        root.mPermission = "drw";
        root.mVersion = "";
        return root;
    }

    private void parseFile(PathHelper helper, h metadata) {

        String parent = metadata.b();
        // An empty parent from the metadata leaves mParent null.
        if (TextUtils.isEmpty(parent)) mParent = null;
        else {
            mParent = helper.setPath(parent);
        }

        // mPath and mParent come from helper.setPath, while mDropboxPath keeps the raw metadata.g
        // for API calls. Directories get a trailing slash, so a folder whose setPath result ends
        // in /Music becomes .../Music/.
        mPath = helper.setPath(metadata.g);
        if (metadata.d && !mPath.endsWith("/"))
            mPath += "/";

        mDropboxPath = metadata.g;

        mName = metadata.a();
        mBasicType = metadata.d ? FILETYPE.DIRECTORY : FILETYPE.FILE;
        // Called only after mName and mBasicType are filled, since getType is handed this entry.
        mFileType = FILETYPE.getType(this);
        mSize = metadata.a;
        mPermission = (isDirectory() ? "d" : "-") + "rw";
        mThumbExists = metadata.m;
        mVersion = metadata.b;
        try {
            // A missing or unparsable modification string leaves -1 instead of failing the whole
            // parse.
            mModifiedTimeL = r.a(metadata.e).getTime();
        } catch (Exception e) {
            mModifiedTimeL = -1;
        }

    }

    @Override
    public DropboxEntry createNewDirectory(Context context, String name) throws IOException {
        try {
            // The returned metadata is wrapped directly, seeded with this folder's path, so no
            // second fetch is needed.
            h entry = mAPI.createFolder(mDropboxPath + "/" + name);
            return new DropboxEntry(getPath(), entry, mAPI);
        } catch (a_2 e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public Playable createPlayable(Context context) {
        return new DropBoxPlayable(this);
    }

    @Override
    public void delete() throws IOException {
        try {
            mAPI.delete(mDropboxPath);
        } catch (a_2 e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public ArrayList getActions(Context context) {
        ArrayList actions = super.getActions(context);
        // Inserted at index 0 so SEND heads the full action list; the quick actions append it at
        // the end instead.
        actions.add(0, ACTION.SEND);
        return actions;
    }

    @Override
    public ArrayList getChilds(Context context) throws IOException {
        List<h> rawChilds;
        // A stored hash for this folder is passed into the listing call. If the hash is null,
        // nothing is cached yet, so the result is inserted rather than updated.
        String hash = CacheDatabase.DROPBOX.getHash(context, mDropboxPath, mAPI);
        try {
            h metadata = mAPI.metadata(mDropboxPath, 0, hash, true, null);
            rawChilds = metadata.o;
            if (hash == null) {//no cache
                CacheDatabase.DROPBOX.insertCache(context, metadata, mAPI);
            } else {
                CacheDatabase.DROPBOX.updateCache(context, metadata, mAPI);
            }
            // Runs after the folder row is written and receives the fresh child list.
            CacheDatabase.DROPBOX.syncCache(context, mAPI, mDropboxPath, rawChilds);
        } catch (com.dropbox.client2.a.h e) {
            // A code of 304 on this exception serves the children from CacheDatabase instead; any
            // other code becomes an IOException.
            if (e.b == 304)
                rawChilds = CacheDatabase.DROPBOX.getCachedChilds(context, mDropboxPath, mAPI);
            else
                throw new IOException(e.getMessage());
        } catch (a_2 e) {
            throw new IOException(e.getMessage());
        }
        ArrayList childs = new ArrayList();
        for (h rawChild : rawChilds) {
            // Each child is seeded with this folder's path, so no per-child fetch is made.
            DropboxEntry child = new DropboxEntry(getPath(), rawChild, mAPI);
            childs.add(child);
        }
        return childs;
    }

    @Override
    public InputStream getInputStream() {
        // Failures are printed and not rethrown, so callers get null instead of an exception.
        InputStream is = null;
        try {
            is = mAPI.getFileStream(this.mDropboxPath, null);
        } catch (a_2 e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return is;
    }

    @Override
    public ExplorerEntry getParent(Context context) {
        // Builds the parent with the fetching constructor, so each call hits the network. It
        // returns null when there is no parent path or the fetch fails.
        try {
            String parentPath = this.getParentPath();
            if (!TextUtils.isEmpty(parentPath)) {
                return new DropboxEntry(this.mAPI, parentPath);
            } else {
                return null;
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }
    }

    @Override
    public PropertiesProvider getPropertiesProvider(final Context context) {
        return new PropertiesProvider(this) {

            @Override
            public void loadProperties() {

                mProperties.add(new StringNameValuePair(context.getString(R.string.file_name),
                        getName()));

                // Location, extension and time fall back to the na string when empty, and
                // extension and size rows appear only for files.
                String parent = PathHelper.getDisplayPath(getParentPath());
                if (TextUtils.isEmpty(parent)) {
                    mProperties.add(new StringNameValuePair(context.getString(R.string.location), context.getString(R.string.na)));
                } else {
                    mProperties.add(new StringNameValuePair(context.getString(R.string.location), parent));
                }

                if (isFile()) {
                    String ext = getExtension();
                    if (TextUtils.isEmpty(ext)) {
                        mProperties.add(new StringNameValuePair(context.getString(R.string.extension),
                                context.getString(R.string.na)));
                    } else
                        mProperties.add(new StringNameValuePair(context.getString(R.string.extension),
                                ext));
                    mProperties.add(new StringNameValuePair(context.getString(R.string.size),
                            Formatter.formatFileSize(context, getSize())));
                }

                String time = getLastModifiedTime();
                if (TextUtils.isEmpty(time))
                    mProperties.add(new StringNameValuePair(context.getString(R.string.last_modified_time),
                            context.getString(R.string.na)));
                else
                    mProperties.add(new StringNameValuePair(context.getString(R.string.last_modified_time),
                            time));

                // Account rows need a network call, and any failure stops adding them while
                // keeping the rows already added. Used percent is i*100 over h, so i = 50 and h =
                // 200 gives 5000 / 200, shown as (25.0%).
                try {
                    c_2 accountInfo = mAPI.accountInfo();
                    mProperties.add(new StringNameValuePair("Account name", accountInfo.b));

                    mProperties.add(new StringNameValuePair("Total quota", Formatter.formatFileSize(context, accountInfo.h)));

                    String used = Formatter.formatFileSize(context, accountInfo.i);
                    used += " (" + (float) (accountInfo.i * 100L) / accountInfo.h + "%)";
                    mProperties.add(new StringNameValuePair("Used quota", used));

                    mProperties.add(new StringNameValuePair("Quota shared", Formatter.formatFileSize(context, accountInfo.j)));
                } catch (Exception ignored) {

                }
            }
        };
    }

    @Override
    public ProtocolType getProtocolType() {
        return ProtocolType.DROPBOX;
    }

    @Override
    public ArrayList getQuickActions(Context context) {
        ArrayList actions = super.getQuickActions(context);
        actions.add(ACTION.SEND);
        return actions;
    }

    @Override
    public Bitmap getThumb(Context context) throws IOException {

        Bitmap result = null;

        byte[] dataBitmap = null;
        {
            RemoteCacheManager manager = null;
            // Without a RemoteCacheManager nothing is fetched, and the method returns null.
            if ((manager = RemoteCacheManager.getInstance(context)) != null) {
                // Keyed by uid, raw path and version, so another account's file or a changed
                // version misses the cache.
                File cache = manager.getCache(mAPI.getUid(), mDropboxPath, mVersion);
                if (cache != null) {
                    dataBitmap = CacheUtils.toByteArray(new FileInputStream(cache));
                } else {
                    try {
                        // On a miss the 320x240 best-fit PNG is downloaded, saved to a file and
                        // registered with the manager before it is decoded.
                        dataBitmap = CacheUtils.toByteArray(mAPI.getThumbnailStream(mDropboxPath, n.BESTFIT_320x240,
                                m.PNG));
                        File thumb = CacheUtils.saveData(context, dataBitmap);
                        manager.saveCache(mAPI.getUid(), mDropboxPath, mVersion, thumb.getPath());
                    } catch (a_2 e) {
                        e.printStackTrace();
                        throw new IOException(e.getMessage());
                    }
                }
            }
        }

        // A null byte array leaves the result null.
        if (dataBitmap != null)
            result = BitmapFactory.decodeByteArray(dataBitmap, 0, dataBitmap.length);

        return result;
    }


    @Override
    public boolean isThumbable() {
        // Fixed when metadata is parsed; a root from createRoot keeps false.
        return mThumbExists;
    }

    @Override
    public void renameTo(String newName) throws IOException {
        try {
            String oldPath = this.getPath();
            String parentPath = this.getParentPath();

            // Both paths are reduced to raw Dropbox form by PathHelper before the move. This
            // entry's own fields still hold the old name and path afterwards.
            oldPath = PathHelper.getInstance(oldPath, false).getPath();
            String targetPath = parentPath + "/" + newName;
            targetPath = PathHelper.getInstance(targetPath, false).getPath();

            mAPI.move(oldPath, targetPath);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public void send(final Context context) {
        // Shown on the calling thread and dismissed in both callbacks.
        final ProgressDialog progress = ProgressDialog.show(context, null, "Please wait...");

        // The share call runs in the task, and execute(this) passes this entry in as params[0]; on
        // error fail(e) is called and null is returned.
        new SimpleTask<DropboxEntry, g>(context) {

            @Override
            protected g doInBackground(DropboxEntry... params) {
                DropboxEntry entry = params[0];
                g share = null;
                try {
                    share = entry.mAPI.share(entry.mDropboxPath);
                } catch (Exception e) {
                    this.fail(e);
                }
                return share;
            }
        }.setCallback(new SimpleTaskCallback<g>() {

            @Override
            public void onFail(Throwable e) {
                e.printStackTrace();
                progress.dismiss();

            }

            @Override
            public void onSuccess(g result) {
                progress.dismiss();
                startShare(context, result.a);
            }
        }).execute(this);

    }
}
