/*
 * Wraps one Dropbox file as a Playable, reading it through an AndroidDropboxAPI for metadata and
 * raw streaming and handing out a streamable path from the media call. It is built either from a
 * loaded DropboxEntry, sharing its API and raw path, or from a protocol path whose password part
 * is the account token. Media results sit in one static LRU map shared by every instance and keyed
 * by raw Dropbox path.
 */
package com.mivavan.explorer.core.fs.cloud.dropbox;

import android.content.Context;
import android.support.v4.util.LruCache;

import com.mivavan.explorer.core.ProtocolType;
import com.mivavan.explorer.core.playable.MetadataRetriever;
import com.mivavan.explorer.core.playable.Playable;
import com.mivavan.explorer.core.playable.SongDetail;
import com.mivavan.explorer.core.util.PathHelper;
import com.dropbox.client2.a.a_2;
import com.dropbox.client2.g;

import java.io.IOException;
import java.io.InputStream;

class DropBoxPlayable extends Playable {

    /**
     * The default LruCache size counts each entry as one, so this holds at most 15 paths and drops
     * the least recently used first.
     */
    private static LruCache LINKCACHE = new LruCache(15);
    final AndroidDropboxAPI mAPI;
    final String mDropboxPath;

    DropBoxPlayable(DropboxEntry entry) {
        super(entry.getPath(), entry.getName(), entry.getMIMEStr());
        this.mAPI = entry.mAPI;
        this.mDropboxPath = entry.mDropboxPath;
    }

    DropBoxPlayable(String path, String name, String mimeStr) {
        super(path, name, mimeStr);
        PathHelper helper = PathHelper.getInstance(path, false);
        mDropboxPath = helper.getPath();
        // May be null when the token does not split into three parts, because getApi returns null
        // then.
        mAPI = DropboxConnection.getInstance().getApi(helper.getPassword());

    }

    @Override
    protected SongDetail getInfos(Context ctx) {
        SongDetail detail;
        // Any failure, including opening the stream, yields a Phantom detail named after the file
        // instead of an exception.
        try {
            InputStream in = mAPI.getFileStream(mDropboxPath, null);
            detail = MetadataRetriever.getInfos(ctx, in, mName);
        } catch (Exception e) {
            detail = SongDetail.Phantom(mName);
        }

        return detail;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getPath() {
        return mPath;
    }

    @Override
    public ProtocolType getProtocol() {
        return ProtocolType.DROPBOX;
    }

    @Override
    public InputStream getStream(Context context) throws IOException {
        try {
            return mAPI.getFileStream(mDropboxPath, null);
        } catch (a_2 e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public String getStreamablePath(Context context) throws IOException {
        g link;
        g cached = (g) LINKCACHE.get(this.mDropboxPath);
        if (cached != null) {
            // The cached a is reused while its b time is at or after now: with b at 5000 ms and
            // now at 4000 ms it is returned, but at 6000 ms it is evicted and media is called
            // again.
            if (cached.b.getTime() >= System.currentTimeMillis()) {
                return cached.a;
            }
            LINKCACHE.remove(this.mDropboxPath);
        }
        try {
            link = mAPI.media(mDropboxPath, false);
            LINKCACHE.put(this.mDropboxPath, link);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e.getClass().getName() + " -- " + e.getMessage());
        }
        return link.a;
    }
}
